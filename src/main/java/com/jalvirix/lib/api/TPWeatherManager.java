package com.jalvirix.lib.api;

import com.jalvirix.lib.weather.AirDailyTask;
import com.jalvirix.lib.weather.AirHourlyTask;
import com.jalvirix.lib.weather.AirQualityTask;
import com.jalvirix.lib.weather.AirRankingTask;
import com.jalvirix.lib.weather.ChineseCalendarTask;
import com.jalvirix.lib.weather.CityInformationTask;
import com.jalvirix.lib.weather.DrivingRestrictionTask;
import com.jalvirix.lib.weather.HistoryHourlyAirQualityTask;
import com.jalvirix.lib.weather.HistoryHourlyWeatherTask;
import com.jalvirix.lib.weather.HttpFetcher;
import com.jalvirix.lib.weather.LifeSuggestionTask;
import com.jalvirix.lib.weather.MoonInformationTask;
import com.jalvirix.lib.weather.SunInformationTask;
import com.jalvirix.lib.weather.WeatherAlarmTask;
import com.jalvirix.lib.weather.WeatherDailyTask;
import com.jalvirix.lib.weather.WeatherHourlyTask;
import com.jalvirix.lib.weather.WeatherNowTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Android 天气接口管理单例
 * 负责设置 APIKey，并发起天气、空气、生活、地理和城市等查询请求，结果通过回调返回
 */
public class TPWeatherManager {
    private static TPWeatherManager singleton = null;
    /**
     * Base for every endpoint; each request appends a relative path to it, so it must keep its
     * trailing slash.
     */
    private static String kBaseJalviRixAPIURL = "https://api.jalvirix.cn/v3/";

    private TPWeatherManager (){

    }

    /**
     * Created lazily on the first call. The method is synchronized, so two threads making the
     * first call at once still get one shared instance, which is then returned for the life of the
     * process.
     */
    public static synchronized TPWeatherManager sharedWeatherManager() {
        if (singleton==null) {
            singleton = new TPWeatherManager();
        }

        return singleton;
    }

    /**
     * set the api key and user id
     *
     * @param apiKey your api key in the system
     * @param userId user id
     */
    public void initWithKeyAndUserId(String apiKey, String userId){
        setApiKey(apiKey);
        // Both values go into static HttpFetcher fields, so calling this again replaces them for
        // all later requests.
        setUserId(userId);
    }

    /**
     * set the api key for the weather manager
     *
     * @param apiKey your api key in the system
     */
    public void setApiKey(String apiKey){
        // Stored in a static field of HttpFetcher, not on this manager, so the value is shared by
        // every task that reads it there.
        HttpFetcher.apiKey = apiKey;
    }

    /**
     * set the user id for the weather manager
     *
     * @param userId user id
     */
    public void setUserId(String userId){
        HttpFetcher.userId = userId;
    }

    /**
     * get weather now for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param unit specific temperature unit for the weather report
     * @param responseCallback the callback of weather now data
     */
    public void getWeatherNow(TPCity city, TPWeatherReportLanguage lang, TPTemperatureUnit unit,
            TPListeners.TPWeatherNowListener responseCallback){
        String url = kBaseJalviRixAPIURL + "weather/now.json";
        // A null city throws NullPointerException here, before any task is created or started.
        String loc = city.description();

        String language = _languageStringFromID(lang);
        String unitstring = _temperatureUnitStringFromID(unit);
        // The arguments are positional. Their order must match what WeatherNowTask expects,
        // because nothing here names them.
        new WeatherNowTask(responseCallback).execute(url, loc, language, unitstring);
    }


    /**
     * get daily weather for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param unit specific temperature unit for the weather report
     * @param startDate the start date for the daily weather report
     * @param days how many days' report
     * @param responseCallback the callback of daily weather report
     */
    public void getWeatherDailyArray(TPCity city, TPWeatherReportLanguage lang, TPTemperatureUnit unit,
                                     Date startDate, int days, TPListeners.TPWeatherDailyListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "weather/daily.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        String unitstring = _temperatureUnitStringFromID(unit);
        // A new formatter is built on each call because SimpleDateFormat must not be shared across
        // threads. The locale is fixed so output does not follow the device locale. The date is
        // read in the device's default time zone. Month and day are zero-padded, e.g. month 3, day
        // 5 gives "/03/05".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
        String start = sdf.format(startDate);
        // The count is only turned into a decimal string. Zero or negative values are not checked
        // and are sent unchanged.
        String dayNum = "" + days;
        new WeatherDailyTask(responseCallback).execute(url, loc, language, unitstring, start, dayNum);
    }

    /**
     * get hourly weather for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param unit specific temperature unit for the weather report
     * @param startHourOffset the start hour offset for the hourly weather report
     * @param hours how many hours' report from the start time
     * @param responseCallback the callback of hourly weather report
     */
    public void getWeatherHourlyArray(TPCity city, TPWeatherReportLanguage lang, TPTemperatureUnit unit,
                                      int startHourOffset, int hours, TPListeners.TPWeatherHourlyListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "weather/hourly.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        String unitstring = _temperatureUnitStringFromID(unit);
        // Offset and count are sent as decimal strings without range checks; a negative offset is
        // passed through as is.
        String offset = "" + startHourOffset;
        String hourNum = "" + hours;
        new WeatherHourlyTask(responseCallback).execute(url, loc, language, unitstring, offset, hourNum);
    }

    /**
     * get hourly weather history for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param unit specific temperature unit for the weather report
     * @param responseCallback the callback of hourly weather history report
     */
    public void getWeatherHistoryHourlyArray(TPCity city, TPWeatherReportLanguage lang, TPTemperatureUnit unit,
                                             TPListeners.TPWeatherHistoryHourlyListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "weather/hourly_history.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        String unitstring = _temperatureUnitStringFromID(unit);
        new HistoryHourlyWeatherTask(responseCallback).execute(url, loc, language, unitstring);
    }

    /**
     * get weather alarms for a specific location
     *
     * @param city city information
     * @param responseCallback the callback of alarms report
     */
    public void getWeatherAlarms(TPCity city, TPListeners.TPWeatherAlarmListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "weather/alarm.json";
        String loc = city.description();
        new WeatherAlarmTask(responseCallback).execute(url, loc);
    }


    /**
     * get air qualities for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param responseCallback the callback of air qualities report
     */
    public void getAirQualities(TPCity city, TPWeatherReportLanguage lang, TPListeners.TPAirQualityListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "air/now.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        new AirQualityTask(responseCallback).execute(url, loc, language);
    }

    /**
     * get hourly air qualities history for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param responseCallback the callback of hourly air qualities report
     */
    public void getHistoryHourlyAirQualities(TPCity city, TPWeatherReportLanguage lang, TPListeners.TPHistoryHourlyAirQualityListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "air/hourly_history.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        new HistoryHourlyAirQualityTask(responseCallback).execute(url, loc, language);
    }

    /**
     * get life suggestions for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param responseCallback the callback of life suggestion report
     */
    public void getLifeSuggestion(TPCity city, TPWeatherReportLanguage lang, TPListeners.TPLifeSuggestionListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "life/suggestion.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        new LifeSuggestionTask(responseCallback).execute(url, loc, language);
    }

    /**
     * Get Chinese Calendar Dates for a specified Gregorian date
     *
     * @param lang specific language for the weather report
     * @param startDate the start date for the daily Chinese Calendar report
     * @param days how many days' report
     * @param responseCallback the callback of Chinese Calendar report
     */
    public void getChineseCalendarDates(TPWeatherReportLanguage lang,
                                     Date startDate, int days, TPListeners.TPChineseCalendarDateListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "life/chinese_calendar.json";
        String language = _languageStringFromID(lang);
        // Same fixed "yyyy/MM/dd" format and locale as the daily weather request, so the server
        // gets one date shape from every method.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
        String start = sdf.format(startDate);
        String dayNum = "" + days;
        new ChineseCalendarTask(responseCallback).execute(url, language, start, dayNum);
    }

    /**
     * get sun information for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param startDate the start date for the daily sun information
     * @param days how many days' sun information
     * @param responseCallback the callback of sun information report
     */
    public void getSunInformation(TPCity city, TPWeatherReportLanguage lang,
            Date startDate, int days, TPListeners.TPSunInformationListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "geo/sun.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
        String start = sdf.format(startDate);
        String dayNum = "" + days;
        new SunInformationTask(responseCallback).execute(url, loc, language, start, dayNum);
    }

    /**
     * get moon information for a specific location
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param startDate the start date for the daily moon information
     * @param days how many days' moon information
     * @param responseCallback the callback of moon information report
     */
    public void getMoonInformation(TPCity city, TPWeatherReportLanguage lang,
                                 Date startDate, int days, TPListeners.TPMoonInformationListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "geo/moon.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
        String start = sdf.format(startDate);
        String dayNum = "" + days;
        new MoonInformationTask(responseCallback).execute(url, loc, language, start, dayNum);
    }

    /**
     * search city information
     *
     * @param city city information
     * @param lang specific language for the weather report
     * @param range maximum number of results
     * @param start offset of the first result
     * @param responseCallback the callback of city information report
     */
    public void getCityInformation(TPCity city, TPWeatherReportLanguage lang,
            int range, int start, TPListeners.TPCityInformationListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "location/search.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        String startString = "" + start;
         String rangeString = "" + range;
        // Range is passed before start, the reverse of this method's parameter order. Keep this
        // order when changing either side.
        new CityInformationTask(responseCallback).execute(url, loc, language, rangeString, startString);
    }

    /**
     * get driving restriction details for a specific location given
     *
     * @param city city information
     * @param responseCallback the callback of driving restriction report
     */
    public void getDrivingRestriction(TPCity city, TPListeners.TPDrivingRestrictionListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "life/driving_restriction.json";
        String loc = city.description();
        // The explicit array is the same as passing url and loc as varargs.
        new DrivingRestrictionTask(responseCallback).execute(new String[]{url, loc});
    }

    /**
     * get air quality ranking
     *
     * @param lang specific language for the air ranking
     * @param responseCallback the callback of air ranking report
     */
    public void getAirRanking(TPWeatherReportLanguage lang, TPListeners.TPAirRankingListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "air/ranking.json";
        String language = _languageStringFromID(lang);
        new AirRankingTask(responseCallback).execute(url, language);
    }

    /**
     * get air daily report
     *
     * @param city city information
     * @param lang specific language for the daily air report
     * @param days how many days' report
     * @param responseCallback the callback of daily air report
     */
    public void getAirDaily(TPCity city, TPWeatherReportLanguage lang,
                                            int days, TPListeners.TPAirDailyListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "air/daily.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        // Despite its name, this string holds the days count.
        String startString = "" + days;
        new AirDailyTask(responseCallback).execute(url, loc, language, startString);
    }

    /**
     * Builds the request the same way as getAirDaily: the days count is the fourth positional
     * argument, after url, location and language.
     */
    public void getAirHourly(TPCity city, TPWeatherReportLanguage lang,
                             int days, TPListeners.TPAirHourlyListener responseCallback) {
        String url = kBaseJalviRixAPIURL + "air/hourly.json";
        String loc = city.description();
        String language = _languageStringFromID(lang);
        String startString = "" + days;
        new AirHourlyTask(responseCallback).execute(url, loc, language, startString);
    }

    /**
     * enum for temperature unit
     * this temperature unit will apply to all the temperature report including now, daily and hourly
     */
    public enum TPTemperatureUnit {
        kCelsius, kFahrenheit
    }

    /**
     * languages for the report requests
     */
    public enum TPWeatherReportLanguage {
        kEnglish, kSimplifiedChinese, kTraditionalChinese
    }



    /*
     *
     *  The following are two private help functions, translate the enum definition into request parameter value
     *
     *
     */
    private String _languageStringFromID(TPWeatherReportLanguage languageid) {
        // The initial value is kept only if no case matches. A null languageid throws
        // NullPointerException at the switch.
        String result = "zh-Hans";

        switch (languageid) {
            case kEnglish:
                result = "en";
                break;

            case kSimplifiedChinese:
                result = "zh-Hans";
                break;

            case kTraditionalChinese:
                result = "zh-Hant";
                break;

        }

        return result;
    }

    /**
     * "c" is kept only if no case matches. A null unitid throws NullPointerException at the
     * switch.
     */
    private String _temperatureUnitStringFromID(TPTemperatureUnit unitid) {
        String result = "c";

        switch (unitid) {
            case kCelsius:
                result = "c";
                break;

            case kFahrenheit:
                result = "f";
                break;
        }

        return result;
    }


}
