/*
 * Downloads cash rates for one widget's currency, stores them in that widget's database record and
 * then asks WidgetProvider to redraw it. The constructor reads the record to get the currency and
 * the request address. doInBackground fetches the JSON off the main thread, and onPostExecute
 * saves and broadcasts only when the response has no "error" key.
 */
package com.renlemex.service.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renlemex.db.WidgetDbHelper;
import com.renlemex.db.WidgetDbRecord;
import com.renlemex.jsonrpc.ClientGet;
import com.renlemex.visual.widget.WidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Получает данные от сервера для виджета и инициирует его обновление.
 */
public class WidgetDataLoader extends AsyncTask<Void, Void, JSONObject> {

	private int mWidgetId;
	private Context mContext;
	private String mBaseUrl, mCurrency;

	public WidgetDataLoader(Context context, int appWidgetId) {
		super();

		mWidgetId = appWidgetId;
		mContext = context;
		// The widget's record must already exist, because its currency is read here. Lowercased,
		// the currency becomes the last path segment of the request.
		WidgetDbRecord rec = WidgetDbHelper.getInstance ().getItem(mWidgetId);
		mCurrency = rec.getCurrency();
		mBaseUrl = "http://rates.example/dailycurrencycash/jsonsrc/androidwidget/" +
                mCurrency.toLowerCase();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject jsonResult = null;
		try {
			ClientGet jsonRpc = new ClientGet();
			jsonRpc.setBaseUrl(mBaseUrl);
			jsonResult = new JSONObject(jsonRpc.connect());
		} catch (Exception e) {
        }
		return jsonResult;
	}

	@Override
	protected void onPostExecute(JSONObject jsonResult) {
		// On a failed or error response nothing is saved and no redraw is requested, so the widget
		// keeps its previous values.
		if (jsonResult != null && false == jsonResult.has("error")) {
			saveData(jsonResult);
			sendUpdateMessage();
		}
	}

	private void saveData(JSONObject jsonResult) {
        try {
        	WidgetDbRecord item = new WidgetDbRecord(mWidgetId);
        	item.setCurrency(mCurrency);
        	
			JSONObject data = jsonResult.getJSONObject("data");
			// With an empty "data" object the record is still saved, holding only the widget id
			// and currency.
			if (data.length() > 0) {
				JSONObject bid = data.getJSONObject("bid");
				JSONObject ask = data.getJSONObject("ask");
                JSONObject par = data.getJSONObject("average");

				{
					String dateString = jsonResult.getString("date");
					// The date field is split by position. For "25.03 14:30" the time is
					// characters 6 to 10, "14:30", and the date is characters 0 to 4, "25.03". A
					// string shorter than 11 characters throws, and nothing is saved.
					String timeString = dateString.substring(6, 11);
					dateString = dateString.substring(0, 5);

					Date currentDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

					try {
						// Parsing only checks the text: the string is kept when it parses and
						// replaced by the current time when it does not.
						sdf.parse(timeString);
					} catch (Exception e) {
						timeString = sdf.format(currentDate);
					}
					sdf.applyPattern("dd.MM");
					try {
						sdf.parse(dateString);
					} catch (Exception e) {
						dateString = sdf.format(currentDate);
					}

					// getString returns a JSON null as the text "null"; the checks below replace
					// those values with zeros.
					String bidValue = bid.getString("rate");
					String askValue = ask.getString("rate");
					String parValue = par.getString("rate");
					String bidChange = bid.getString("change");
					String askChange = ask.getString("change");
					String parChange = par.getString("change");
					String bidVolume = bid.getString("volume");
					String askVolume = ask.getString("volume");

					// Если значения не пришли, выставим дефолтные значения.
					if (bidValue.equals("null")) {bidValue = "0.0000";}
					if (askValue.equals("null")) {askValue = "0.0000";}
					if (parValue.equals("null")) {parValue = "0.0000";}
					if (bidChange.equals("null")) {bidChange = "0.0000";}
					if (askChange.equals("null")) {askChange = "0.0000";}
					if (parChange.equals("null")) {parChange = "0.0000";}
					if (bidVolume.equals("null")) {bidVolume = "0";}
					if (askVolume.equals("null")) {askVolume = "0";}

					// Сохраним полученные данные.
					item.setDate(dateString);
					item.setTime(timeString);
					item.setBidValue(bidValue);
					item.setAskValue(askValue);
					item.setParValue(parValue);
					item.setBidChange(bidChange);
					item.setAskChange(askChange);
					item.setParChange(parChange);
					item.setBidVolume(bidVolume);
					item.setAskVolume(askVolume);
				}
			}
			// Сохраним данные(или их отсутствие) в БД (для виджета).
			WidgetDbHelper.getInstance ().putItem(item);
		} catch (Exception e) {		}
	}

	private void sendUpdateMessage() {
		// The broadcast names only this widget's id, so only this widget is redrawn from the
		// record just saved.
		Intent intent = new Intent(mContext, WidgetProvider.class)
			.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {mWidgetId});
		mContext.sendBroadcast(intent);
	}
}
