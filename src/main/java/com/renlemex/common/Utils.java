/*
 * Static formatting helpers for currency symbols, amounts, times, dates, phone numbers and
 * auto-update interval labels. Each formatter is created once and shared by all callers.
 */
package com.renlemex.common;

import android.content.res.Resources;

import com.renlemex.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	private static DecimalFormat _amountFormatter = null;
	
	private static SimpleDateFormat _timeFormatter = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd MMM HH:mm:ss");
	
	static public String getCurrencySymbol(String currency) {
		String symbol = currency;
		 // Matches exact, case-sensitive codes; any other code, such as "usd", comes back
		 // unchanged.
		 if (symbol.compareTo("USD")==0) {
			 symbol = "$";
		 } else if (symbol.compareTo("EUR")==0) {
			 symbol = "€";
		 } else if (symbol.compareTo("RUB")==0) {
			 symbol = "руб";
		 } else if (symbol.compareTo("GBP")==0) {
			 symbol = "£";
		 }
		return symbol;
	}

	public static String formatAmount(double value) {
		
		if (_amountFormatter == null) {
			// Built on first use with US digits but a space as the grouping separator, so
			// 1234567.891 becomes "1 234 567.891"; the default maximum of three fraction digits
			// rounds 1.23456 to "1.235".
			_amountFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = _amountFormatter.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			_amountFormatter.setDecimalFormatSymbols(symbols);
		}
		return _amountFormatter.format(value);

	}
	
	public static String formatTime(Date date) {
		return _timeFormatter.format(date);
	}
	
	public static String formatPhone(String phone) {
		String outputphone = phone;
		// Only 12-character input is reformatted, so "123456789012" becomes "+123 (45) 678-9012";
		// input of any other length is returned as given.
		if (outputphone.length()==12) {
			outputphone = "+"+phone.substring(0,3)+" (" +phone.substring(3,5)+ ") " +phone.substring(5,8)+ "-" +phone.substring(8,12);
		}
		return outputphone;
	}
	
	public static String formatDate(Date date) {
		return _dateFormatter.format(date);
	}
	
	public static String getUpdateIntervalString(Resources res, int minutes) {
		String result;
		if (minutes==0) {
			result = res.getString(R.string.settings_autoupdate_interval_disabled);
		} else if (minutes < 60) {
			result = res.getQuantityString(R.plurals.settings_autoupdate_interval_minutes, minutes, minutes);
		} else {
			// Hours are minutes/60 truncated, so 90 gives 1 hour; negative values fall into the
			// minutes branch.
			result = res.getQuantityString(R.plurals.settings_autoupdate_interval_hours, minutes/60, minutes/60);
		}
		return result;
	}
	
}
