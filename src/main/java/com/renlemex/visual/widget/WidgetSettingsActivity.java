/*
 * Configuration screen where the user picks a widget's currency, with the result reported to the
 * widget host and, by broadcast, to WidgetProvider. It runs either as the host's first
 * configuration step, where config_first_run is absent and read as true, or from the widget's
 * currency label with the flag false. OK returns RESULT_OK and broadcasts the accept action.
 * Leaving without OK broadcasts the reject action on a first run, or goes to the home screen on a
 * later edit.
 */
package com.renlemex.visual.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renlemex.R;
import com.renlemex.common.App;

import java.util.ArrayList;

public class WidgetSettingsActivity extends Activity {
    private int mAppWidgetId;
    private String mCurrency;
    /**
     * Set only by the OK button, so onStop can tell an accepted choice from a screen that was
     * left.
     */
    private boolean mSuccess;
    private boolean mFirstRun;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Submit RESULT_CANCELED as response if something goes wrong
        Intent resultIntent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        // Set before anything else so that the early finish below, for a missing id, also returns
        // this result.
        setResult(RESULT_CANCELED, resultIntent);
        setContentView(R.layout.widget_settings);

        mSuccess = false;
        mContext = this;

        Intent intent = getIntent();

        // Get the widget id from the intent
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        if (intent.hasExtra("extra_currency")) {
            mCurrency = intent.getStringExtra("extra_currency");
        } else {
            // Without the extra, as when the host launches a first configuration, the spinner
            // starts on "USD".
            mCurrency = "USD";
        }

        // An absent flag means the host started this screen to place a new widget.
        mFirstRun = intent.getBooleanExtra("config_first_run", true);

        initCurrencySpinner(mCurrency);
        initButtons();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop also runs after OK finishes the screen, but then mSuccess is true and nothing
        // more is sent.
        if (!mSuccess) {
            if (mFirstRun) {
                sendMessage("my_custom_intent.ACTION_WIDGET_REJECTED", mAppWidgetId, mCurrency);
            } else {
                // A later edit left without OK keeps the old record and just returns to the home
                // screen.
                switchToHomeScreen();
            }

            finish();
        }
    }

    private void initCurrencySpinner(final String currency) {
        Spinner spinner = (Spinner) findViewById(R.id.currency_spinner);
        final ArrayList<String> currencyList = getCurrencyList();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The currency is the adapter's item at the chosen position, which the row shows.
                mCurrency = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                currencyList.toArray(new String[currencyList.size()]));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selects the current currency; the listener then keeps mCurrency equal to the selected
        // item.
        spinner.setSelection(adapter.getPosition(currency));
    }

    private ArrayList<String> getCurrencyList() {
        // Copies the currency directory's list so the spinner gets its own list.
        return new ArrayList<>(App.getDManager().getCurrenciesDirectory().getCurrenciesForSpinner());
    }

    private void initButtons() {
        View btnOk = findViewById(R.id.button_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSuccess = true;

                // Make sure we pass back the original appWidgetId
                Intent resultIntent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultIntent);

                // Sent after the result is set; WidgetProvider then stores the record with this
                // currency.
                sendMessage("my_custom_intent.ACTION_WIDGET_ACCEPTED", mAppWidgetId, mCurrency);

                if (!mFirstRun) {
                    // A later edit returns to the home screen; on a first run finishing is enough
                    // for the host to place the widget.
                    switchToHomeScreen();
                }

                finish();
            }
        });
    }

    private void switchToHomeScreen() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    private void sendMessage(String action, int widgetId, String currency) {
        // Names WidgetProvider directly, so only that receiver gets the broadcast.
        Intent acceptIntent = new Intent(mContext, WidgetProvider.class)
                .setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("extra_currency", currency);

        mContext.sendBroadcast(acceptIntent);
    }
}
