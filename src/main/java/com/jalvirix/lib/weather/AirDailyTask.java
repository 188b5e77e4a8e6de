/*
 * Fetches a multi-day air quality forecast off the main thread and hands it to a listener.
 * doInBackground builds the request URL, fetches the JSON, and either fills airDailies or records
 * a message in error. onPostExecute then passes both through deliverResult on the main thread.
 * Results live in fields, so each instance serves one request.
 */
package com.jalvirix.lib.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvirix.lib.api.TPAirDaily;
import com.jalvirix.lib.api.TPListeners;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirDailyTask extends AsyncTask<String, Void, Void> {

	private TPListeners.TPAirDailyListener listener;
	private String error;
	/**
	 * Stays null when the service reports a status. It is raw, but it only ever receives
	 * TPAirDaily objects.
	 */
	private ArrayList airDailies;
	
	public AirDailyTask(TPListeners.TPAirDailyListener listener) {
		this.listener = listener;
	}
	
	private void parseResponse(JSONObject data) throws JSONException {
		String status = data.optString("status");
		// A non-empty status is taken as the service's error text; it is passed on unchanged and
		// no entries are built.
		if(status.length() > 0) {
			this.error = status;
			return;
		}

		this.airDailies = new ArrayList();
		
		JSONArray results = data.getJSONArray("results");
		JSONObject result = results.getJSONObject(0);

		JSONObject location = result.optJSONObject("location");
		// The offset is prefixed with "GMT" to make a zone id; an offset of "+08:00" gives
		// "GMT+08:00".
		String timeZone = location.optString("timezone_offset");
		
		JSONArray dailies = result.optJSONArray("daily");
		for (int j = 0; j < dailies.length(); j++) {
			JSONObject daily = dailies.optJSONObject(j);

			TPAirDaily airDaily = new TPAirDaily();
			// optDouble yields NaN for any reading an entry lacks, so a missing pollutant shows as
			// NaN rather than zero.
			airDaily.aqi = daily.optDouble("aqi");
			airDaily.co = daily.optDouble("co");
			airDaily.no2 = daily.optDouble("no2");
			airDaily.o3 = daily.optDouble("o3");
			airDaily.pm10 = daily.optDouble("pm10");
			airDaily.pm25 = daily.optDouble("pm25");
			airDaily.quality = daily.optString("quality");
			
			String dateStr = daily.optString("date");
			SimpleDateFormat dailyDateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINESE);
			if (timeZone != null)
				dailyDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
			try {
				airDaily.date = dailyDateFormat.parse(dateStr);
			} catch (ParseException e) {
				// a malformed date leaves the date unset
			}
		
			this.airDailies.add(airDaily);
		}
		
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least four strings, in this order: base URL, location, language and
		// day count.
		Uri uri = Uri.parse(params[0]).buildUpon()
				.appendQueryParameter("location", params[1])
				.appendQueryParameter("language", params[2])
				.appendQueryParameter("days", params[3])
				.build();
		try {
			String fetched = new HttpFetcher().get(uri.toString());
			JSONObject data = new JSONObject(fetched);
			this.parseResponse(data);
		} catch (IOException e) {
			this.error = e.toString();
		} catch (JSONException e) {
			this.error = e.toString();
		}
		return null;
	}
	
	protected void deliverResult(Void result) {
		if(this.listener != null) {
			TPAirDaily[] resultAirDailies = null;

			// An empty list is reported as a null array, the same as an error.
			if(this.airDailies != null && this.airDailies.size() > 0) {
				// Passing a typed array makes toArray return a TPAirDaily[], so the cast from the
				// raw list succeeds.
				resultAirDailies = (TPAirDaily[]) this.airDailies
						.toArray(new TPAirDaily[0]);
			}
			
			this.listener.onAirDailyAvailable(resultAirDailies, this.error);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		this.deliverResult(result);
	}
}
