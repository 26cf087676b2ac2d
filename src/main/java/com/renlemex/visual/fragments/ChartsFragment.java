/*
 * Shows one day's bid, ask and par rates for the selected currency as a line chart, plus two pie
 * charts comparing ask against bid by deal count and by volume. A spinner selection or a
 * pull-to-refresh calls runChartsDataUpdate, which puts the labels into an updating state and
 * starts ChartsDataLoader. The loader fetches JSON off the main thread, stores it in
 * ChartDataStorage and sends a broadcast. ChartsBroadcastReceiver, registered in onResume and
 * unregistered in onPause, reads the stored JSON back and redraws everything through
 * updateChartsData. Views are bound in onCreateView, and the charts are set up again on every
 * onResume.
 */
package com.renlemex.visual.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.db.ChartDataStorage;
import com.renlemex.jsonrpc.ClientGet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartsFragment extends Fragment {
	/**
	 * Created once on the first onResume and reused in later resume and pause cycles.
	 */
	private ChartsBroadcastReceiver mChartsBroadcastReceiver;
	/**
	 * Starts as USD unless a non-empty "currency" argument, setCurrency or the spinner replaces
	 * it; the label texts show this value.
	 */
	private String mSelectedCurrency = "USD";
	/**
	 * mActualDate holds the JSON "date". mActualTime holds the time of the last day_rates row and
	 * is null when there are no rows, which makes updateDateTimeText show its no-data text.
	 */
	private String mActualDate;
	private String mActualTime;
	private SwipeRefreshLayout mSwipeView;
	private Spinner mSpinner;
	private PieChart mPieChartCount = null;
	private PieChart mPieChartVolume = null;
	private LineChart mLineChart = null;
	/**
	 * Set up again in each onResume by initLineChart, then cleared and refilled by each
	 * updateLineChartData call.
	 */
	private LineDataSet mLdsAsk;
	private LineDataSet mLdsBid;
	private LineDataSet mLdsPar;
	private TextView mUpdateText;
	private TextView mDataActualityText;
	private TextView mBidLineText;
	private TextView mParLineText;
	private TextView mAskLineText;
	private TextView mAskCountText;
	private TextView mBidCountText;
	private TextView mAskVolumeText;
	private TextView mBidVolumeText;
	private TextView mInfographicsParity;
	private TextView mInfographicsVolume;
	private TextView mInfographicsQuantity;
	/**
	 * Filled by updatePieChartsLegend and read by updatePieChartData. The percent fields are
	 * shares of bid plus ask, from 0 to 100. Values from the last update stay in place when a
	 * later parse fails.
	 */
	private float mAskCount, mBidCount, mAskVolume, mBidVolume,
			mBidCountPercent, mAskCountPercent, mBidVolumePercent, mAskVolumePercent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			String currency = args.getString("currency");
			if (!currency.isEmpty()) {
				mSelectedCurrency = currency;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Not attached to the container, because the inflated view is wrapped in a
		// SwipeRefreshLayout and that wrapper becomes the fragment's root.
		View childView = inflater.inflate(R.layout.fragment_charts, container,
				false);
		initChartsFragmentLayout(childView);
		mSwipeView = initSwipeRefreshLayout(childView);
		return mSwipeView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mChartsBroadcastReceiver == null) {
			mChartsBroadcastReceiver = new ChartsBroadcastReceiver();
		}
		// Registered on the application context, so it must be unregistered in onPause. The action
		// must match the one ChartsDataLoader.onPostExecute broadcasts.
		App.getContext().registerReceiver(mChartsBroadcastReceiver,
				new IntentFilter("my_custom_intent.ACTION_UPDATE_CHARTS"));
		// Runs on every resume, so the adapter, the selection and the listener are rebuilt each
		// time. A changed mSelectedCurrency, for example from setCurrency, is picked up here.
		initCurrencySpinner();
		initPieChart(mPieChartVolume);
		initPieChart(mPieChartCount);
		initLineChart();
		getActivity()
				.setTitle(getResources().getString(R.string.charts));
	}

	@Override
	public void onPause() {
		super.onPause();
		// After any onResume the receiver is non-null, so this unregisters what onResume
		// registered.
		if (mChartsBroadcastReceiver != null) {
			App.getContext().unregisterReceiver(mChartsBroadcastReceiver);
		}
	}

	private SwipeRefreshLayout initSwipeRefreshLayout(View childView) {
		// Wraps the inflated layout so a pull gesture can start a reload.
		SwipeRefreshLayout swipeView = new SwipeRefreshLayout(getActivity());
		swipeView.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		swipeView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		swipeView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The load is asynchronous. The indicator is hidden at once, and
						// mUpdateText shows the progress instead.
						runChartsDataUpdate(mSelectedCurrency);
						mSwipeView.setRefreshing(false);
					}
				});
		return swipeView;
	}

	private void initChartsFragmentLayout(View view) {
		mSpinner = (Spinner) view.findViewById(R.id.spinner_currencies);
		mDataActualityText = (TextView) view.findViewById(R.id.data_actuality);
		mUpdateText = (TextView) view.findViewById(R.id.update_text);
		mPieChartCount = (PieChart) view.findViewById(R.id.chart_count_pie);
		mPieChartVolume = (PieChart) view.findViewById(R.id.chart_volume_pie);
		mLineChart = (LineChart) view.findViewById(R.id.chart_line);
		mBidLineText = (TextView) view.findViewById(R.id.legend_line_bid_text);
		mParLineText = (TextView) view.findViewById(R.id.legend_line_par_text);
		mAskLineText = (TextView) view.findViewById(R.id.legend_line_ask_text);
		mAskCountText = (TextView) view
				.findViewById(R.id.legend_count_ask_text);
		mBidCountText = (TextView) view
				.findViewById(R.id.legend_count_bid_text);
		mAskVolumeText = (TextView) view
				.findViewById(R.id.legend_volume_ask_text);
		mBidVolumeText = (TextView) view
				.findViewById(R.id.legend_volume_bid_text);
		mInfographicsParity = (TextView) view
				.findViewById(R.id.infographics_parity_label);
		mInfographicsVolume = (TextView) view
				.findViewById(R.id.infographics_volume_label);
		mInfographicsQuantity = (TextView) view
				.findViewById(R.id.infographics_quantity_label);
	}

	private void initCurrencySpinner() {
		// Copies the currency list into a fresh ArrayList before giving it to the adapter.
		ArrayList<String> currenciesSpinnerData = new ArrayList<String>(
				App.getDManager().getCurrenciesDirectory()
						.getCurrenciesForSpinner());
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				currenciesSpinnerData);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinnerArrayAdapter);
		mDataActualityText.setVisibility(View.INVISIBLE);
		mSpinner.setSelection(spinnerArrayAdapter.getPosition(mSelectedCurrency));
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			                           int position, long id) {
				// The field is set before the load starts, so the labels written in
				// runChartsDataUpdate show the newly chosen code.
				mSelectedCurrency = parent.getSelectedItem().toString();
				runChartsDataUpdate(mSelectedCurrency);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first entry but starts no load.
				mSelectedCurrency = parent.getItemAtPosition(0).toString();
			}
		});
	}

	/**
	 * Pie charts are static: touch, rotation, legend and slice text are off. Slice colors come
	 * later from updatePieChartData.
	 */
	private void initPieChart(PieChart chart) {
		chart.setDrawCenterText(false);
		chart.setDescription("");
		chart.setDrawSliceText(false);
		chart.setNoDataText(getResources().getString(R.string.infographics_no_data));
		chart.setRotationEnabled(false);
		chart.getLegend().setEnabled(false);
		chart.setTouchEnabled(false);
	}

	private void initLineChart() {
		mLdsAsk = lineDataSetInit(getResources().getColor(R.color.ask_color));
		mLdsBid = lineDataSetInit(getResources().getColor(R.color.bid_color));
		mLdsPar = lineDataSetInit(getResources().getColor(R.color.par_color));
		mLineChart.getLegend().setEnabled(false);
		mLineChart.setDescription("");
		mLineChart.setNoDataText(getResources().getString(R.string.infographics_no_data));
		mLineChart.getAxisRight().setEnabled(false);
		// The Y axis fits the data range instead of always including zero.
		mLineChart.getAxisLeft().setStartAtZero(false);
		mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		mLineChart.setHighlightPerDragEnabled(false);
		mLineChart.setHighlightPerTapEnabled(false);
		mLineChart.getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
		mLineChart.getXAxis().setAxisLineColor(Color.LTGRAY);
		mLineChart.getXAxis().setGridColor(Color.LTGRAY);
		mLineChart.getAxisLeft().setAxisLineColor(Color.LTGRAY);
		mLineChart.getAxisLeft().setGridColor(Color.LTGRAY);
	}

	private LineDataSet lineDataSetInit(int color) {
		// Starts with no entries; updateLineChartData adds them through addEntry.
		LineDataSet lds = new LineDataSet(null, "");
		lds.setColor(color);
		// Each point gets a small filled dot in the line color, and value labels are hidden.
		lds.setDrawCircles(true);
		lds.setDrawCircleHole(false);
		lds.setCircleRadius(1.5f);
		lds.setCircleColor(color);
		lds.setDrawValues(false);
		lds.setLineWidth(3f);
		return lds;
	}

	/**
	 * Only changes the field. No load starts, and the spinner shows the new value only after
	 * initCurrencySpinner runs on the next onResume.
	 */
	public void setCurrency(String currency) {
		mSelectedCurrency = currency;
	}

	/**
	 * Resets the labels to the updating state. The data-actuality text stays hidden until
	 * updateDateTimeText runs after the broadcast.
	 */
	private void runChartsDataUpdate(String currency) {
		mDataActualityText.setVisibility(View.INVISIBLE);
		mUpdateText.setText(getResources().getString(R.string.infographics_updating));
		mInfographicsParity.setText(getResources().getString(R.string.infographics_parity_label_no_data));
		mInfographicsVolume.setText(getResources().getString(R.string.infographics_volume_label) + " " + mSelectedCurrency);
		mInfographicsQuantity.setText(getResources().getString(R.string.infographics_quantity_label) + " " + mSelectedCurrency);
		new ChartsDataLoader(currency).execute();
	}

	/**
	 * Order matters. updateLineChartData sets mActualTime and mActualDate, which
	 * updateDateTimeText reads. updatePieChartsLegend parses the counts and volumes that the two
	 * pie calls then draw. With null JSON, the first and third steps do nothing, and the pies are
	 * redrawn from the previous field values.
	 */
	private void updateChartsData(JSONObject jsonData) {
		updateLineChartData(jsonData);
		updateDateTimeText();
		updatePieChartsLegend(jsonData);
		updatePieChartData(mPieChartCount, mAskCount, mBidCount);
		updatePieChartData(mPieChartVolume, mAskVolume, mBidVolume);
	}

	private void updateDateTimeText() {
		// Null before any rows have been parsed, or when the last JSON had no day_rates rows.
		if (mActualTime == null) {
			mDataActualityText.setText(getResources().getString(R.string.infographics_data_actuality_no_data));
		} else {
			mDataActualityText
					.setText(String.format(
							getResources().getString(
									R.string.infographics_data_actuality),
							mActualTime, mActualDate));
		}
		mUpdateText.setText(getResources().getString(R.string.infographics_how_to_update));
		// Swaps the no-data parity label set in runChartsDataUpdate for the formatted one.
		mInfographicsParity.setText(String.format(getResources().getString(R.string.infographics_parity_label), mSelectedCurrency));
		mDataActualityText.setVisibility(View.VISIBLE);
	}

	private void updateLineChartData(JSONObject jsonData) {
		if (jsonData != null) {
			// Chart and data sets are emptied first, so each update replaces the old points rather
			// than appending to them.
			mLineChart.clear();
			mLineChart.fitScreen();
			mLdsAsk.clear();
			mLdsBid.clear();
			mLdsPar.clear();
			ArrayList<String> xVals = new ArrayList<String>();
			try {
				mBidLineText.setText("");
				mParLineText.setText("");
				mAskLineText.setText("");
				// Reset before parsing, so a response with no rows leads to the no-data actuality
				// text.
				mActualTime = null;
				mActualDate = jsonData.getString("date");
				JSONArray lineData = jsonData.getJSONArray("day_rates");
				if (lineData != null && lineData.length() > 0) {
					int len = lineData.length();
					// These keep the last non-null value of each column. A column that is null in
					// every row stays "0", and the positive checks below then leave its legend
					// text empty.
					String bid = "0", ask = "0", par = "0";
					// column positions inside each day_rates row
					int IDX_TIME = 0;
					int IDX_BID = 1;
					int IDX_ASK = 2;
					int IDX_PAR = 3;
					// Each row is [time, bid, ask, par], and the x index is the row position i, so
					// entries line up with xVals. Example: rows ["09:00","27.1",null,"27.3"] and
					// ["10:00","27.2","27.5",null] give bid 27.2, ask 27.5, par 27.3 and
					// mActualTime "10:00".
					for (int i = 0; i < len; i++) {
						JSONArray entry = lineData.getJSONArray(i);
						xVals.add(entry.getString(IDX_TIME));
						mActualTime = entry.getString(IDX_TIME);
						if (entry.isNull(IDX_BID)) {
							mLdsBid.addEntry(null);
						} else {
							bid = entry.getString(IDX_BID);
							mLdsBid.addEntry(new Entry(Float.valueOf(bid), i));
						}
						if (entry.isNull(IDX_ASK)) {
							mLdsAsk.addEntry(null);
						} else {
							ask = entry.getString(IDX_ASK);
							mLdsAsk.addEntry(new Entry(Float.valueOf(ask), i));
						}
						if (entry.isNull(IDX_PAR)) {
							mLdsPar.addEntry(null);
						} else {
							par = entry.getString(IDX_PAR);
							mLdsPar.addEntry(new Entry(Float.valueOf(par), i));
						}
					}
					// Legend texts show the latest value of each line, and only when it is
					// positive.
					if(Float.valueOf(bid) > 0) {
						mBidLineText.setText(bid);
					}
					if(Float.valueOf(ask) > 0) {
						mAskLineText.setText(ask);
					}
					if(Float.valueOf(par) > 0) {
						mParLineText.setText(par);
					}
					ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
					dataSets.add(mLdsBid);
					dataSets.add(mLdsAsk);
					dataSets.add(mLdsPar);
					LineData ld = new LineData(xVals, dataSets);
					mLineChart.setData(ld);
					// Converts the screen height from dp to pixels, and the chart is given at
					// least half of it. Example: 640 dp at density 2 gives 1280 px, so the minimum
					// height is 640 px.
					int heightPx = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							getResources().getConfiguration().screenHeightDp,
							getResources().getDisplayMetrics());
					mLineChart.setMinimumHeight(heightPx / 2);
					mLineChart.invalidate();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ask and bid are cut to whole numbers and placed at x indexes 1 and 2. When both are zero or
	 * negative, the chart stays cleared and shows its no-data text.
	 */
	private void updatePieChartData(PieChart chart, float ask, float bid) {
		chart.clear();
		if (ask > 0 || bid > 0) {
			PieData pd = new PieData(new String[] { "", "" });
			PieDataSet pds = new PieDataSet(null, "");
			pds.addEntry(new Entry((int) ask, 1));
			pds.addEntry(new Entry((int) bid, 2));
			pds.setColors(new int[] { getResources().getColor(R.color.ask_color), getResources().getColor(R.color.bid_color) });
			pds.setDrawValues(false);
			pds.setSliceSpace(2f);
			pd.setDataSet(pds);
			chart.setData(pd);
			// Makes the chart square using its measured width, which is 0 if no layout pass has
			// happened yet.
			chart.setMinimumHeight(chart.getMeasuredWidth());
		}
		chart.invalidate();
	}

	private void updatePieChartsLegend(JSONObject jsonData) {
		if (jsonData != null) {
			try {
				JSONObject pieVolume = jsonData.getJSONObject("last_volumes");
				JSONObject pieCount = jsonData.getJSONObject("last_counts");
				// Percents are reset on each update, so a zero total shows 0,00 for both sides.
				mBidVolumePercent = 0f;
				mAskVolumePercent = 0f;
				mBidCountPercent = 0f;
				mAskCountPercent = 0f;
				if (pieVolume != null) {
					mBidVolume = Float.valueOf(pieVolume.getString("bid"));
					mAskVolume = Float.valueOf(pieVolume.getString("ask"));
					// Skips the division when the total is zero. Example: bid 300 and ask 100 give
					// a total of 400, so dividing each by 4 yields 75 and 25 percent.
					if((mBidVolume + mAskVolume) > 0) {
						mBidVolumePercent = mBidVolume
								/ ((mBidVolume + mAskVolume) / 100);
						mAskVolumePercent = mAskVolume
								/ ((mBidVolume + mAskVolume) / 100);
					}
				}
				if (pieCount != null) {
					mBidCount = Float.valueOf(pieCount.getString("bid"));
					mAskCount = Float.valueOf(pieCount.getString("ask"));
					if((mBidCount + mAskCount) > 0) {
						mBidCountPercent = mBidCount
								/ ((mBidCount + mAskCount) / 100);
						mAskCountPercent = mAskCount
								/ ((mBidCount + mAskCount) / 100);
					}
				}
			} catch (Exception e) {
			}
			// Both formats use the uk_UA locale's separators whatever the device locale is.
			// Percents get two decimals, and volumes are whole numbers with grouping.
			DecimalFormat fmt_percent = new DecimalFormat("#,##0.00");
			fmt_percent.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale("uk", "UA")));
			DecimalFormat fmt_currency = new DecimalFormat("#,##0");
			fmt_currency.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale("uk", "UA")));
			int ask_count = (int) mAskCount;
			int bid_count = (int) mBidCount;
			// The integer count picks the plural form and is also passed as a format argument,
			// after the percent.
			String text = getResources().getQuantityString(R.plurals.infographics_pie_legend_count,
					ask_count, fmt_percent.format(mAskCountPercent), ask_count);
			mAskCountText.setText(text);
			text = getResources().getQuantityString(R.plurals.infographics_pie_legend_count,
					bid_count, fmt_percent.format(mBidCountPercent), bid_count);
			mBidCountText.setText(text);
			String formatString = getResources().getString(R.string.infographics_pie_legend_volume);
			mAskVolumeText.setText(String.format(formatString,
							fmt_percent.format(mAskVolumePercent),
							fmt_currency.format(mAskVolume)));
			mBidVolumeText.setText(String.format(formatString,
							fmt_percent.format(mBidVolumePercent),
							fmt_currency.format(mBidVolume)));
		}
	}

	/**
	 * Runs the network request in doInBackground and handles the result in onPostExecute on the
	 * main thread. As an inner class, it refers to the enclosing fragment.
	 */
	private class ChartsDataLoader extends AsyncTask<Void, Void, JSONObject> {
		String baseUrl;

		ChartsDataLoader(String currency) {
			// The currency code is lowercased and appended as the last path segment.
			baseUrl = "http://charts.example/dailycurrencycash/jsonsrc/androidcharts/" + currency.toLowerCase();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonResult = null;
			try {
				ClientGet jsonRpc = new ClientGet();
				jsonRpc.setBaseUrl(baseUrl);
				// Any failure, whether in the connection or in JSON parsing, leaves the result
				// null.
				jsonResult = new JSONObject(jsonRpc.connect());
			} catch (Exception e) {
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			// A response with an "error" object shows its message in a toast and leaves the stored
			// JSON unchanged. The receiver then redraws the previously stored data.
			if(jsonResult != null && jsonResult.has("error")) {
				try {
					String message = jsonResult.getJSONObject("error").getString("message");
					Toast toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} catch (Exception e) {
				}
			} else if (jsonResult != null) {
				ChartDataStorage.getInstance().setLastJsonData(jsonResult);
			}
			// The broadcast is sent in every case, including null and error results, so the labels
			// always leave the updating state.
			Intent intent = new Intent();
			intent.setAction("my_custom_intent.ACTION_UPDATE_CHARTS");
			App.getContext().sendBroadcast(intent);
		}
	}

	class ChartsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits this receiver to one action, and the check repeats that
			// rule for any other intent.
			if ("my_custom_intent.ACTION_UPDATE_CHARTS".equals(intent.getAction())) {
				// Reads whatever JSON was stored last, which may come from an earlier load or be
				// null.
				updateChartsData(ChartDataStorage.getInstance().getLastJsonData());
			}
		}
	}
}
