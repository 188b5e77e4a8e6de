/*
 * Fetches the active weather alarms for one location in the background and delivers them to a
 * listener on the main thread. doInBackground builds the URL, fetches the JSON and calls
 * parseResponse, which fills alarms with one TPWeatherAlarm per entry. A failure records error
 * instead. onPostExecute passes both through deliverResult.
 */
package com.jalvirix.lib.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvirix.lib.api.TPListeners;
import com.jalvirix.lib.api.TPWeatherAlarm;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAlarmTask extends AsyncTask<String, Void, Void> {

	private TPListeners.TPWeatherAlarmListener listener;
	private String error;
	/**
	 * Raw list holding only TPWeatherAlarm objects; it stays null when the service reports a
	 * status.
	 */
	private ArrayList alarms;
	
	public WeatherAlarmTask(TPListeners.TPWeatherAlarmListener listener) {
		this.listener = listener;
	}

	private void parseResponse(JSONObject data) throws JSONException {
		String status = data.optString("status");
		// A non-empty status is the service's error text, delivered with no alarms.
		if (status.length() > 0) {
			this.error = status;
			return;
		}
		
		this.alarms = new ArrayList();
		
		JSONArray results = data.getJSONArray("results");
		JSONObject result = results.getJSONObject(0);

		JSONArray alarms = result.optJSONArray("alarms");
		for (int j = 0; j < alarms.length(); j++) {
			JSONObject alarm = alarms.optJSONObject(j);

			TPWeatherAlarm alarmItem = new TPWeatherAlarm();
			alarmItem.title = alarm.optString("title");
			alarmItem.type = alarm.optString("type");
			alarmItem.level = alarm.optString("level");
			alarmItem.status = alarm.optString("status");
			alarmItem.description = alarm.optString("description");
			
			String alarmDateStr = alarm.optString("pub_date");
			// No zone is set on this format because the offset parsed by Z in the text fixes the
			// instant.
			SimpleDateFormat alarmDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINESE);
			try {
				alarmItem.publishingDate = alarmDateFormat.parse(alarmDateStr);
			} catch (ParseException e) {
				// a malformed date leaves the publishing date unset
			}
			
			this.alarms.add(alarmItem);
		}
		
	}

	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least two strings: the base URL, then the location.
		Uri uri = Uri.parse(params[0]).buildUpon()
				.appendQueryParameter("location", params[1]).build();

		try {
			String fetched = new HttpFetcher().get(uri.toString());
			JSONObject data = new JSONObject(fetched);
			this.parseResponse(data);
		} catch (IOException e) {
			// Both exception kinds become error text; alarms parsed before the failure are kept.
			this.error = e.toString();
		} catch (JSONException e) {
			this.error = e.toString();
		}
		
		return null;
	}
	
	protected void deliverResult(Void result) {
		if(this.listener != null) {
			TPWeatherAlarm[] resultAlarms = null;

			// An empty list maps to a null array, so a location with no alarms looks the same to
			// the listener as a failure.
			if(this.alarms != null && this.alarms.size() > 0) {
				// toArray with a typed array returns a TPWeatherAlarm[], making the cast from the
				// raw list valid.
				resultAlarms = (TPWeatherAlarm[]) this.alarms
						.toArray(new TPWeatherAlarm[0]);
			}
			
			this.listener.onTPWeatherAlarmAvailable(resultAlarms, this.error);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		this.deliverResult(result);
	}
}
