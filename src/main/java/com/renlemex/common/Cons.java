/*
 * Holds the app-wide constants: server endpoints, JSON-RPC envelope keys, response field names,
 * setting keys, settings store names, widget timing and custom Intent action strings. Other
 * classes refer to these names instead of repeating the literals.
 */
package com.renlemex.common;

public class Cons {
    
    //Общие константы
    public static final String URL_API 							= "http://api.proposals.example/mobile-api/v2/rpc";
    /**
     * Together with URL_API above, every endpoint is plain HTTP; the chart and widget entries end
     * in a slash.
     */
    public static final String URL_PROPOSALS 					= "http://api.proposals.example/mobile-api/v2/list";
    public static final String URL_DAILY_CHARTS_DATA			= "http://stats.proposals.example/dailycurrencycash/jsonsrc/androidcharts/";
    public static final String URL_DAILY_WIDGETS_DATA			= "http://stats.proposals.example/dailycurrencycash/jsonsrc/androidwidget/";
    public static final String LOG_TAG 							= "miniaylo";
    /**
     * The REQ_ constants name the JSON-RPC 2.0 envelope fields jsonrpc, method, id and params,
     * with the fixed version string and a constant request id of 1.
     */
    public static final String REQ_JSONRPC                      = "jsonrpc";
    public static final String REQ_JSONRPC_VER                  = "2.0";
    public static final String REQ_METHOD                       = "method";
    public static final String REQ_ID                           = "id";
    public static final int REQ_ID_NUM                          = 1;
    public static final String REQ_PARAMS                       = "params";
    public static final String DATE_TIME_SEPARATOR				= " - ";
    /**
     * Utils declares its own "HH:mm" pattern rather than reading FORMAT_TIME, so the two must be
     * changed together.
     */
    public static final String FORMAT_TIME						= "HH:mm";
    /**
     * Two-digit day and month separated by a dot, with no year.
     */
    public static final String FORMAT_DATE						= "dd.MM";
    /**
     * Both timeouts are in milliseconds: 30000 is 30 seconds to connect, and 5000 is 5 seconds of
     * waiting for data.
     */
    public static final int HTTP_CONNECTION_TIMEOUT				= 30000; //ms
    public static final int HTTP_SOCKET_TIMEOUT					= 5000;//ms
    
    /**
     * The arrive, by-parts and trust flags are stored as integers, 1 for yes and 0 for no.
     */
    public static final int PROPOSAL_ARRIVE_YES						= 1;
    public static final int PROPOSAL_ARRIVE_NO						= 0;
    public static final int PROPOSAL_BY_PARTS_YES					= 1;
    public static final int PROPOSAL_BY_PARTS_NO					= 0;
    public static final int PROPOSAL_TRUST_YES						= 1;
    public static final int PROPOSAL_TRUST_NO						= 0;

    /**
     * Fallback values for missing data: a rate with four decimal places, a zero change, and USD as
     * the currency.
     */
    public static final String RATE_DEFAULT						= "0.0000";
    public static final String CHANGE_DEFAULT					= "0";
    public static final String CURRENCY_DEFAULT					= "USD";
    public static final String CURRENCY_USD						= "USD";
    public static final String CURRENCY_EUR						= "EUR";
    public static final String CURRENCY_RUB						= "RUB";
    
    //Константы работы с API
    public static final String JSON_ERROR_SECTION       = "error";
    /**
     * Keys read from server responses; note that JSON_DATA_PAR maps to the field "average", not
     * "par".
     */
    public static final String JSON_DATA_SECTION        = "data";
    public static final String JSON_MESSAGE             = "message";
    public static final String JSON_DATE_SECTION        = "date";
    public static final String JSON_DATA_CHANGE         = "change";
    public static final String JSON_DATA_ASK			= "ask";
    public static final String JSON_DATA_BID			= "bid";
    public static final String JSON_DATA_RATE			= "rate";
    public static final String JSON_DATA_VOLUME			= "volume";
    public static final String JSON_DATA_PAR			= "average";
    public static final String JSON_DAY_RATES			= "day_rates";
    public static final String JSON_LAST_COUNTS			= "last_counts";
    public static final String JSON_LAST_VOLUMES		= "last_volumes";
    /**
     * The literal text "null", for comparing a field's string value rather than testing for a Java
     * null.
     */
    public static final String JSON_NO_DATA             = "null";
    
    //Константы работы с Настройками
    public static final String KEY_ID_API                = "idApi";
    /**
     * Stored settings are looked up by these exact strings, so renaming one leaves values saved
     * under the old key unreachable.
     */
    public static final String KEY_FILTER_TYPE           = "filterType";
    public static final String KEY_FILTER_POSITION       = "filterPosition";
    public static final String KEY_POSITION              = "position";
    public static final String KEY_VISIBLE               = "visible";
    public static final String KEY_CURRENCY              = "currency";
    public static final String KEY_USER_FILTER_INDEX     = "userFilterIndex";
    
    //Константы работы с виджетами
    public static final String USER_PHONE_NUMBER		 = "userPhoneNumber";
    public static final String AUTOUPDATE_INDEX			 = "autoUpdateIndex";
    public static final String AUTOUPDATE_INTERVAL		 = "autoUpdateInterval";
    public static final String CONFIG_FIRST_RUN			 = "config_first_run";
    public static final String WIDGET_AUTOUPDATE_TIMER 	 = "WidgetTimerService.autoUpdateTimer";
    /**
     * WIDGET_TIMER_FIRST_RUN is 0 ms and WIDGET_TIMER_INTERVAL is 180000 ms, which is 3 minutes.
     */
    public static final int WIDGET_TIMER_FIRST_RUN 		 = 0;
    public static final int WIDGET_TIMER_INTERVAL 		 = 180000; //mills
    
    //Константы для диалогов
    public static final String EXTRA_CURRENCY = "extra_currency";
    
    //Константы для строковых идентификаторов настроечных файлов
    public static final String PREFS_SETTINGS            = "Settings";
    public static final String PREFS_FILTERS             = "FiltersData";
    public static final String PREFS_DICTIONARIES        = "DirectoriesData";
    public static final String PREFS_DATA        		 = "data";
    public static final String PREFS_FORM_VALUES         = "FormValues";
    public static final String PREFS_CURRENCIES         = "currencies";

    //Константы action'ов Intent'ов
    public static final String HIDE_UNHIDE_PROPOSAL      = "my_custom_intent.HIDE_PROPOSAL";
	/**
	 * A sender and its receivers match only when they use the same action string, so each value
	 * must stay unique.
	 */
	public static final String LOCAL_DATA_UPDATED        = "my_custom_intent.LOCAL_DATA_UPDATED";
	public static final String LOCAL_DATA_UPDATE_FAILED  = "my_custom_intent.LOCAL_DATA_UPDATE_FAILED";
	public static final String ACTION_MANUAL_REFRESH     = "my_custom_intent.ACTION_MANUAL_REFRESH";
	public static final String ACTION_SHOW_INFOGRAPHICS     = "my_custom_intent.ACTION_SHOW_INFOGRAPHICS";
	public static final String ACTION_UPDATE_CHARTS     = "my_custom_intent.ACTION_UPDATE_CHARTS";
	public static final String ACTION_WIDGET_ACCEPTED    = "my_custom_intent.ACTION_WIDGET_ACCEPTED";
	public static final String ACTION_WIDGET_REJECTED    = "my_custom_intent.ACTION_WIDGET_REJECTED";
	public static final String ACTION_TIMER_EVENT        = "my_custom_intent.ACTION_TIMER_EVENT";
    
}
