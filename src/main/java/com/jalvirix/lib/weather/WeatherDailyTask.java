/*
 * Fetches a daily weather forecast for a run of days in the background and hands it to a listener
 * on the main thread. doInBackground builds the URL from six parameters, fetches the JSON and
 * calls parseResponse, which makes one TPWeatherDaily per day in dailies. A failure records error
 * instead. onPostExecute routes both through deliverResult.
 */
package com.jalvirix.lib.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvirix.lib.api.TPListeners;
import com.jalvirix.lib.api.TPWeatherDaily;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDailyTask extends AsyncTask<String, Void, Void> {

	private TPListeners.TPWeatherDailyListener listener;
	private String error;
	/**
	 * Raw list holding only TPWeatherDaily objects; it stays null after a service status.
	 */
	private ArrayList dailies;
	
	public WeatherDailyTask(TPListeners.TPWeatherDailyListener listener) {
		this.listener = listener;
	}

	private void parseResponse(JSONObject data) throws JSONException {
		String status = data.optString("status");
		// A non-empty status is taken as the error, and no days are built.
		if (status.length() > 0) {
			this.error = status;
			return;
		}

		this.dailies = new ArrayList();

		JSONArray results = data.getJSONArray("results");
		JSONObject result = results.getJSONObject(0);

		JSONObject location = result.optJSONObject("location");
		// This offset, prefixed with "GMT", sets the zone for every date below; "+08:00" gives
		// "GMT+08:00".
		String timeZone = location.optString("timezone_offset");

		JSONArray dailyArray = result.optJSONArray("daily");
		for (int j = 0; j < dailyArray.length(); j++) {
			JSONObject daily = dailyArray.optJSONObject(j);

			TPWeatherDaily dailyItem = new TPWeatherDaily();
			dailyItem.textDay = daily.optString("text_day");
			dailyItem.codeDay = daily.optString("code_day");
			dailyItem.textNight = daily.optString("text_night");
			dailyItem.codeNight = daily.optString("code_night");
			// optInt yields 0 for a missing temperature, which cannot be told apart from a real
			// zero.
			dailyItem.highTemperature = daily.optInt("high");
			dailyItem.lowTemperature = daily.optInt("low");
			// precip is a percentage turned into a fraction, so 80 becomes 0.8. A missing value
			// reads as 0, giving 0.0.
			dailyItem.chanceOfRain = ((double) (daily.optInt("precip"))) / 100.0; 
			dailyItem.windDirection = daily.optString("wind_direction");
			dailyItem.windDirectionDegree = daily.optInt("wind_direction_degree");
			// optDouble yields NaN when a wind value is missing.
			dailyItem.windSpeed = daily.optDouble("wind_speed");
			dailyItem.windScale = daily.optDouble("wind_scale");
			
			String dateStr = daily.optString("date");
			SimpleDateFormat dailyDateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINESE);
			if (timeZone != null)
				dailyDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
			try {
				dailyItem.date = dailyDateFormat.parse(dateStr);
			} catch (ParseException e) {
				// a malformed date leaves the date unset
			}
			
			this.dailies.add(dailyItem);
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least six strings, in order: base URL, location, language, unit,
		// start and day count.
		Uri uri = Uri.parse(params[0]).buildUpon()
				.appendQueryParameter("location", params[1])
				.appendQueryParameter("language", params[2])
				.appendQueryParameter("unit", params[3])
				.appendQueryParameter("start", params[4])
				.appendQueryParameter("days", params[5])
				.build();
		
		try {
			String fetched = new HttpFetcher().get(uri.toString());
			JSONObject data = new JSONObject(fetched);
			this.parseResponse(data);
		} catch (IOException e) {
			// Both exception kinds are reduced to their text; days parsed before the failure stay
			// in the list.
			this.error = e.toString();
		} catch (JSONException e) {
			this.error = e.toString();
		}
		
		return null;
	}

	protected void deliverResult(Void result) {
		if (this.listener != null) {
			TPWeatherDaily[] resultDailies = null;

			// An empty list is delivered as a null array, the same as an error.
			if (this.dailies != null && this.dailies.size() > 0) {
				// toArray with a typed array returns a TPWeatherDaily[], so the cast from the raw
				// list holds.
				resultDailies = (TPWeatherDaily[]) this.dailies
						.toArray(new TPWeatherDaily[0]);
			}

			this.listener.onTPWeatherDailyAvailable(resultDailies, this.error);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		this.deliverResult(result);
	}
}
