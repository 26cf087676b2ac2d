/*
 * Exercises the home-screen widget through Robolectric's ShadowAppWidgetManager. WidgetDataLoader
 * fetches a currency's rates into the widget's WidgetDbHelper record and broadcasts an update for
 * it. WidgetProvider draws that record and handles refresh, update, delete and disable broadcasts.
 * WidgetTimerService reloads data on a timer, and WidgetReceiver starts and stops that service on
 * screen on and off. WidgetSettingsActivity picks a widget's currency. Loads finish in queued
 * tasks, so results are read only after runTasks() or the awaitData polling.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlemex.db.WidgetDbHelper;
import com.renlemex.db.WidgetDbRecord;
import com.renlemex.service.update.WidgetDataLoader;
import com.renlemex.service.update.WidgetTimerService;
import com.renlemex.visual.MainActivity;
import com.renlemex.visual.widget.WidgetProvider;
import com.renlemex.visual.widget.WidgetReceiver;
import com.renlemex.visual.widget.WidgetSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The widget against the stand-in's rates. */
public class WidgetTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow creates widgets and returns the view each one currently shows.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void forgetWidgets() {
        // Each test stands for a new process: the helper's table and the provider's statics outlive its app.
        WidgetDbHelper.getInstance().getWritableDatabase().delete("widgets", null, null);
        // These statics hold the provider's receiver and whether the timer service runs. They are
        // cleared by reflection because no public method resets them.
        ReflectionHelpers.setStaticField(WidgetProvider.class, "mWidgetReceiver", null);
        ReflectionHelpers.setStaticField(WidgetProvider.class, "mIsTimerService", false);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Waits until the widget's record shows a loaded bid value. */
    private void awaitData(int widgetId, String bid) throws Exception {
        // Polls for up to 200 × 25 ms, about five seconds. Each round runs queued tasks so that
        // results posted back by the timer's load are applied. The assertion after the loop
        // reports the last value if the expected one never arrives.
        for (int i = 0; i < 200 && !WidgetDbHelper.getInstance().getItem(widgetId).getBidValue().equals(bid); i++) {
            Thread.sleep(25);
            runTasks();
        }
        assertEquals(bid, WidgetDbHelper.getInstance().getItem(widgetId).getBidValue());
    }

    private ActivityController<WidgetSettingsActivity> configure(int widgetId, boolean firstRun) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Leaving the extra out marks a first configuration; false marks reopening an existing
        // widget.
        if (!firstRun) {
            intent.putExtra("config_first_run", false);
        }
        return Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup();
    }

    @Test
    public void loaderStoresTheCurrencysRatesAndAsksForARedraw() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_ui);
        // The record must exist before the loader runs; the loader fills it rather than creating
        // it.
        WidgetDbHelper.getInstance().putItem(new WidgetDbRecord(id));
        new WidgetDataLoader(app, id).execute();
        runTasks();
        WidgetDbRecord rates = WidgetDbHelper.getInstance().getItem(id);
        // Rates are stored as four-decimal strings and volumes as whole numbers.
        assertEquals("41.3000", rates.getBidValue());
        assertEquals("0.1000", rates.getBidChange());
        assertEquals("41.6000", rates.getAskValue());
        assertEquals("3500", rates.getBidVolume());
        assertEquals("500", rates.getAskVolume());
        // The last broadcast is the redraw request, sent to the provider for this widget only.
        Intent redraw = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WidgetProvider.class.getName(), redraw.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, redraw.getAction());
        assertEquals(id, redraw.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    @Test
    public void configuredWidgetShowsItsCurrencysRatesAndItsButtonsWork() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_ui);
        // A widget with no record shows an empty currency.
        assertEquals("", text(widgets.getViewFor(id), R.id.currency));

        ActivityController<WidgetSettingsActivity> settings = configure(id, true);
        Spinner currencies = (Spinner) settings.get().findViewById(R.id.currency_spinner);
        assertEquals("EUR", currencies.getAdapter().getItem(1));
        currencies.setSelection(1);
        runTasks();
        settings.get().findViewById(R.id.button_ok).performClick();
        runTasks();
        assertTrue(settings.get().isFinishing());
        assertEquals("EUR", WidgetDbHelper.getInstance().getItem(id).getCurrency());
        // The accept path starts the timer, whose first tick loads the data.
        Intent timer = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is replayed into a
        // built service to run its first tick.
        ServiceController<WidgetTimerService> service = Robolectric.buildService(WidgetTimerService.class, timer).create().startCommand(0, 1);
        awaitData(id, "44.9000");

        View widget = widgets.getViewFor(id);
        assertEquals("EUR", text(widget, R.id.currency));
        assertEquals("44.9000", text(widget, R.id.bid_value));
        assertEquals("45.4000", text(widget, R.id.ask_value));
        assertTrue(text(widget, R.id.date).endsWith(" - "));
        // With no change since the last value, the bid arrow is the "none" image.
        assertTrue(((BitmapDrawable) ((ImageView) widget.findViewById(R.id.bid_arrow)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_arrow_none)));
        assertTrue(((ImageView) widget.findViewById(R.id.gauge)).getDrawable() instanceof BitmapDrawable);

        widget.findViewById(R.id.body).performClick();
        Intent charts = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), charts.getComponent().getClassName());
        assertEquals("my_custom_intent.ACTION_SHOW_INFOGRAPHICS", charts.getAction());
        assertEquals("EUR", charts.getStringExtra("extra_currency"));
        // The intent from the widget body opens the charts screen with EUR already selected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, charts).setup();
        runTasks();
        assertEquals("EUR", ((Spinner) main.get().getCurrentFragment().getView().findViewById(R.id.spinner_currencies)).getSelectedItem());
        main.pause().resume();
        // Pausing and resuming must not add a back-stack entry, so the intent is not handled a
        // second time.
        assertEquals(0, main.get().getFragmentManager().getBackStackEntryCount());
        widget.findViewById(R.id.currency).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetSettingsActivity.class.getName(), again.getComponent().getClassName());
        // Tapping the currency reopens settings as a later configuration, not a first one.
        assertFalse(again.getBooleanExtra("config_first_run", true));

        // Destroys the service started above before the test ends.
        service.destroy();
    }

    private void send(String action, int widgetId) {
        // Carries both the single-id and the id-array extras, so the provider gets whichever one
        // the action reads.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
        runTasks();
    }

    @Test
    public void refreshTimerDeletionAndScreenDriveTheWidgets() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_ui);
        // This widget never gets a record; the timer must not create one for it.
        int unconfigured = widgets.createWidget(WidgetProvider.class, R.layout.widget_ui);
        WidgetDbHelper.getInstance().putItem(new WidgetDbRecord(id));
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        // The update draws the empty record, so the bid shows 0.0000.
        assertEquals("0.0000", text(widgets.getViewFor(id), R.id.bid_value));

        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        runTasks();
        // Refresh loads USD, as in the loader test. The bid change of 0.1000 is positive, so the
        // arrow points up.
        assertEquals("41.3000", text(widgets.getViewFor(id), R.id.bid_value));
        assertTrue(((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.bid_arrow)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_arrow_up)));

        // Resets the record so awaitData waits for the timer's own load rather than the refresh
        // above.
        WidgetDbHelper.getInstance().putItem(new WidgetDbRecord(id));
        ServiceController<WidgetTimerService> timer = Robolectric.buildService(WidgetTimerService.class).create().startCommand(0, 1);
        awaitData(id, "41.3000");
        timer.destroy();
        assertFalse(WidgetDbHelper.getInstance().hasItem(unconfigured));

        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
        assertFalse(WidgetDbHelper.getInstance().hasItem(id));
        // As after a process restart: the flag is lost while the timer runs.
        ReflectionHelpers.setStaticField(WidgetProvider.class, "mIsTimerService", false);
        // Disabling the last widget stops the timer even though the flag says it is not running.
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, id);
        assertEquals(WidgetTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, WidgetProvider.class)));

        // Clears earlier starts, so the next started service is the one the receiver starts.
        shadowOf(app).clearStartedServices();
        new WidgetReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(WidgetTimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new WidgetReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(WidgetTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavingTheConfigurationRejectsANewWidgetOrGoesHome() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_ui);
        ActivityController<WidgetSettingsActivity> first = configure(id, true);
        // Leaving a first configuration by stopping the activity rejects the widget: the activity
        // finishes, a rejection is broadcast and no record is kept.
        first.pause().stop();
        runTasks();
        assertTrue(first.get().isFinishing());
        Intent rejected = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("my_custom_intent.ACTION_WIDGET_REJECTED", rejected.getAction());
        assertFalse(WidgetDbHelper.getInstance().hasItem(id));

        ActivityController<WidgetSettingsActivity> later = configure(id, false);
        later.pause().stop();
        // Leaving a later configuration sends the user to the home screen instead.
        assertTrue(shadowOf(later.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Without a widget id, the activity finishes during create.
        assertTrue(Robolectric.buildActivity(WidgetSettingsActivity.class, new Intent()).create().get().isFinishing());
    }
}
