/*
 * Drives home-screen widgets that show a currency's bid, ask and par values with change arrows and
 * a bid/ask volume gauge. Each widget's data is a record in WidgetDbHelper keyed by its widget id.
 * The record is created when WidgetSettingsActivity broadcasts the accept action and removed in
 * onDeleted. Fresh data is fetched by WidgetDataLoader: for one widget after acceptance or a
 * manual refresh, and for every widget with a record on a timer broadcast. Two static fields,
 * shared by all provider instances, hold the screen-state receiver and whether WidgetTimerService
 * was started, so the service is started at most once until onDisabled stops it.
 */
package com.renlemex.visual.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.db.WidgetDbHelper;
import com.renlemex.db.WidgetDbRecord;
import com.renlemex.service.update.WidgetDataLoader;
import com.renlemex.service.update.WidgetTimerService;
import com.renlemex.visual.MainActivity;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Static because the system creates a new provider object for each broadcast; it is registered
     * on the application context so it outlives that object.
     */
    private static WidgetReceiver mWidgetReceiver = null;
    /**
     * Kept only in this process's memory, so a new process starts with it false.
     */
    private static boolean mIsTimerService = false;

    @Override
    public void onEnabled(Context context) {
        // Enables the provider component explicitly; onDisabled returns it to its default state.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, WidgetProvider.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Registers only when no receiver is held, so repeated updates don't add more receivers.
        registerWidgetReceiver(context);

        for (int widgetId : appWidgetIds) {

            WidgetDbHelper dbh = WidgetDbHelper.getInstance();

            // Only widgets with a stored record are drawn; a widget still in its first
            // configuration has none until the accept broadcast arrives.
            if (dbh.hasItem(widgetId)) {
                _updateAppWidget(context, appWidgetManager, widgetId);
                startTimerService();
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetDbHelper dbh = WidgetDbHelper.getInstance();

        for (int widgetId : appWidgetIds) {
            // Removing the record also stops timer events from loading data for this id, since the
            // timer branch checks hasItem.
            dbh.deleteItem(widgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Stops the timer service and drops the screen receiver once the last widget is gone.
        stopTimerService();

        if (mWidgetReceiver != null) {
            context.getApplicationContext().unregisterReceiver(mWidgetReceiver);
            mWidgetReceiver = null;
        }

        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, WidgetProvider.class),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onDeleted and the
        // other callbacks; the custom actions below are handled after that.
        super.onReceive(context, intent);

        // Sent by WidgetSettingsActivity when OK is pressed; it stores a record with the chosen
        // currency for the widget.
        if (intent.getAction().equals("my_custom_intent.ACTION_WIDGET_ACCEPTED")) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            String currency = intent.getStringExtra("extra_currency");

            WidgetDbRecord item = new WidgetDbRecord(widgetId);
            item.setCurrency(currency);

            WidgetDbHelper.getInstance().putItem(item);

            // If the timer service is not marked as started it is started here; otherwise this
            // widget's data is loaded at once instead of waiting for the next timer event.
            if (!mIsTimerService) {
                startTimerService();
            }
            else {
                new WidgetDataLoader(context, widgetId).execute();
            }
        }
        else if (intent.getAction().equals("my_custom_intent.ACTION_WIDGET_REJECTED")) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Sent when the first configuration is left without OK; the widget id is released
            // through a host object.
            AppWidgetHost host = new AppWidgetHost(context, R.id.APPWIDGET_HOST_ID);
            host.deleteAppWidgetId(widgetId);
        }
        else if (intent.getAction().equals("my_custom_intent.ACTION_MANUAL_REFRESH")) {
            // Sent by the refresh button bound in _updateAppWidget; the animated icon is set
            // before loading starts.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            animateRefreshIcon(context, widgetId);
            new WidgetDataLoader(context, widgetId).execute();
        }
        else if (intent.getAction().equals("my_custom_intent.ACTION_TIMER_EVENT")) {
            WidgetDbHelper dbh = WidgetDbHelper.getInstance();
            // Ids of every instance of this provider; those without a record are skipped.
            int[] ids = _getWidgetIds(context);

            for (int id: ids) {
                if (dbh.hasItem(id)) {
                    new WidgetDataLoader(context, id).execute();
                }
            }
        }
    }

    /**
     * Builds the full widget view from the stored record: the values, three change arrows, the
     * volume gauge and three click actions.
     */
    private void _updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bitmap bitmapArrowUp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_arrow_up);
        Bitmap bitmapArrowDown = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_arrow_down);
        Bitmap bitmapArrowNone = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_arrow_none);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui);
        WidgetDbRecord item = WidgetDbHelper.getInstance().getItem(appWidgetId);

        views.setTextViewText(R.id.currency, item.getCurrency());
        views.setTextViewText(R.id.bid_value, getDecoratedText(context, item.getBidValue()));
        views.setTextViewText(R.id.ask_value, getDecoratedText(context, item.getAskValue()));
        views.setTextViewText(R.id.par_value, getDecoratedText(context, item.getParValue()));
        views.setTextViewText(R.id.date, item.getDate() + " - ");
        views.setTextViewText(R.id.time, item.getTime());

        // The change string is read as a float: above zero shows the up arrow, below zero the down
        // arrow, and zero the neutral one, so "-0.05" gives down.
        if (Float.parseFloat(item.getBidChange()) > 0) {
            views.setImageViewBitmap(R.id.bid_arrow, bitmapArrowUp);
        }
        else {
            if (Float.parseFloat(item.getBidChange()) < 0) {
                views.setImageViewBitmap(R.id.bid_arrow, bitmapArrowDown);
            }
            else {
                views.setImageViewBitmap(R.id.bid_arrow, bitmapArrowNone);
            }
        }

        if (Float.parseFloat(item.getAskChange()) > 0) {
            views.setImageViewBitmap(R.id.ask_arrow, bitmapArrowUp);
        }
        else {
            if (Float.parseFloat(item.getAskChange()) < 0) {
                views.setImageViewBitmap(R.id.ask_arrow, bitmapArrowDown);
            }
            else {
                views.setImageViewBitmap(R.id.ask_arrow, bitmapArrowNone);
            }
        }

        if (Float.parseFloat(item.getParChange()) > 0) {
            views.setImageViewBitmap(R.id.par_arrow, bitmapArrowUp);
        }
        else {
            if (Float.parseFloat(item.getParChange()) < 0) {
                views.setImageViewBitmap(R.id.par_arrow, bitmapArrowDown);
            }
            else {
                views.setImageViewBitmap(R.id.par_arrow, bitmapArrowNone);
            }
        }

        // Sets the static refresh icon, replacing the animation set by animateRefreshIcon.
        views.setImageViewResource(R.id.refresh, R.drawable.ic_refresh);

        float widgetWidthPx = context.getResources().getDimension(R.dimen.widget_width);
        views.setImageViewBitmap(R.id.gauge, getVolumeGauge(context, widgetWidthPx,
                item.getBidVolume(), item.getAskVolume()));

        // Bind config activity
        Intent configIntent = new Intent(context, WidgetSettingsActivity.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setData(Uri.parse(String.valueOf(appWidgetId)))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("extra_currency", item.getCurrency())
                .putExtra("config_first_run", false);

        // Using the widget id as the data URI and request code keeps one PendingIntent per widget,
        // since extras alone don't tell PendingIntents apart; FLAG_UPDATE_CURRENT replaces the old
        // extras. config_first_run false marks this as a later edit.
        PendingIntent configActivityPendingIntent = PendingIntent.getActivity(context,
                appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.currency, configActivityPendingIntent);

        // Bind infographics activity
        Intent infographIntent = new Intent(context, MainActivity.class)
                .setAction("my_custom_intent.ACTION_SHOW_INFOGRAPHICS")
                .setData(Uri.parse(String.valueOf(appWidgetId)))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("extra_currency", item.getCurrency());

        PendingIntent infographActivityPendingIntent = PendingIntent.getActivity(context,
                appWidgetId, infographIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both the logo view and the body open the infographics screen for this widget's currency.
        views.setOnClickPendingIntent(R.id.miniaylo, infographActivityPendingIntent);
        views.setOnClickPendingIntent(R.id.body, infographActivityPendingIntent);

        // Bind refresh button
        Intent refreshIntent = new Intent(context, WidgetProvider.class)
                .setAction("my_custom_intent.ACTION_MANUAL_REFRESH")
                .setData(Uri.parse(String.valueOf(appWidgetId)))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Broadcast back to this provider and handled by the manual refresh branch of onReceive.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.refresh, broadcastPendingIntent);

        // Replaces the widget's whole view with the one built here.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private int[] _getWidgetIds(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
    }

    /**
     * Screen on and off broadcasts are delivered only to receivers registered at runtime, which is
     * why this receiver is registered in code.
     */
    private void registerWidgetReceiver(Context context) {
        if (mWidgetReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);

            mWidgetReceiver = new WidgetReceiver();

            context.getApplicationContext().registerReceiver(mWidgetReceiver, intentFilter);
        }
    }

    /**
     * Changes only the refresh icon to an animation drawable; the next _updateAppWidget call puts
     * back the static icon.
     */
    private void animateRefreshIcon(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui);

        views.setImageViewResource(R.id.refresh, R.drawable.widget_refresh_animation);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Uses the application context so the start does not depend on the short-lived broadcast
     * context; the flag blocks repeat starts.
     */
    private void startTimerService() {
        if (!mIsTimerService) {
            Context context = App.getContext();
            context.startService(new Intent(context, WidgetTimerService.class));
            mIsTimerService = true;
        }
    }

    /**
     * Stops the service and clears the flag without checking it, so a later update can start the
     * service again.
     */
    private void stopTimerService() {
        Context context = App.getContext();
        context.stopService(new Intent(context, WidgetTimerService.class));
        mIsTimerService = false;
    }

    /**
     * Only values with exactly four digits after the dot are styled: for "1.2345" boldText is
     * "1.23" and normalText is "45", passed to the format string with the grey color. Other
     * values, or values without a dot, come back unchanged.
     */
    private CharSequence getDecoratedText(Context context, String text) {
        CharSequence styledText = text;
        int dotIndex = text.indexOf('.');

        if (dotIndex != -1) {
            String fraction = text.substring(dotIndex + 1);

            if (fraction.length() == 4) {
                String boldText = text.substring(0, text.length() - 2);
                String normalText = text.substring(text.length() - 2, text.length());
                String fmt = context.getResources().getString(R.string.widget_value_format);
                int color = context.getResources().getColor(R.color.grey_color);

                styledText = Html.fromHtml(String.format(fmt, boldText, color, normalText));
            }
        }

        return styledText;
    }

    /**
     * Draws the bid share of the combined volume as a bar. With bid 30 and ask 70 the share is
     * 0.3; with a widget width of 300 px and padding 10 px the gauge is 190 px wide and the bid
     * bar 57 px, and the ask bar fills the rest.
     */
    private Bitmap getVolumeGauge(Context context, float widgetWidthPx, String bid, String ask) {
        float gaugeHeightPx = context.getResources().getDimension(R.dimen.gauge_height);
        float bidValue = Float.valueOf(bid);
        float askValue =  Float.valueOf(ask);
        float percentBid = bidValue / (askValue + bidValue);
        float gapPx =  0;

        // The gap is added only when both sides have a share, so a bar that is all bid or all ask
        // has no gap.
        if ((percentBid < 1) & (percentBid > 0)) {
            gapPx = context.getResources().getDimension(R.dimen.gauge_gap);
        }

        float leftMarginPx = context.getResources().getDimension(R.dimen.gauge_padding);
        float gaugeWidthPx = widgetWidthPx / 3 * 2 - leftMarginPx;
        float bidWidthPx = gaugeWidthPx * percentBid;
        Bitmap gauge = Bitmap.createBitmap((int)gaugeWidthPx, (int)gaugeHeightPx, Bitmap.Config.ARGB_8888);
        Bitmap mutableBitmap = gauge.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();

        paint.setColor(context.getResources().getColor(R.color.bid_color));
        canvas.drawRect(0, 0, bidWidthPx, gaugeHeightPx, paint);

        paint.setColor(context.getResources().getColor(R.color.ask_color));
        // The ask bar starts after the bid bar plus the gap and runs to the right edge.
        canvas.drawRect(bidWidthPx + gapPx, 0, gaugeWidthPx, gaugeHeightPx, paint);

        return mutableBitmap;
    }
}
