/*
 * Fetches sunrise and sunset times for a run of days in the background and hands them to a
 * listener on the main thread. doInBackground builds the URL, fetches the JSON and calls
 * parseResponse, which makes one TPSunInformation per day in sunInfos. Any failure is recorded in
 * error instead. onPostExecute passes both through deliverResult.
 */
package com.jalvirix.lib.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvirix.lib.api.TPListeners;
import com.jalvirix.lib.api.TPSunInformation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunInformationTask extends AsyncTask<String, Void, Void> {

	private TPListeners.TPSunInformationListener listener;
	private String error;
	/**
	 * Stays null after a service status. It is raw, but it holds only TPSunInformation objects.
	 */
	private ArrayList sunInfos;
	
	public SunInformationTask(TPListeners.TPSunInformationListener listener) {
		this.listener = listener;
	}

	private void parseResponse(JSONObject data) throws JSONException {
		String status = data.optString("status");
		// A non-empty status is the service's error message; it is passed on as is and nothing is
		// parsed.
		if(status.length() > 0) {
			this.error = status;
			return;
		}
		
		this.sunInfos = new ArrayList();
		
		JSONArray results = data.getJSONArray("results");
		JSONObject result = results.getJSONObject(0);
		JSONObject location = result.optJSONObject("location");
		String timeZone = location.optString("timezone_offset");
		
		JSONArray suns = result.optJSONArray("sun");
		for (int j = 0; j < suns.length(); j++) {
			JSONObject sun = suns.optJSONObject(j);

			TPSunInformation sunInfo = new TPSunInformation();
			
			String dateStr = sun.optString("date");
			String sunriseStr = sun.optString("sunrise");
			String sunsetStr = sun.optString("sunset");
			
			// Each clock time is joined to its day with "/", matching the pattern below. A time of
			// "06:15" yields "<date>/06:15", while an empty time leaves a trailing "/" that does
			// not parse.
			String sunriseTimeStr = dateStr + "/" + sunriseStr;
			String sunsetTimeStr = dateStr + "/" + sunsetStr;
			
			SimpleDateFormat sunDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'/'HH:mm", Locale.CHINESE);
			// The offset becomes a zone id by prefixing "GMT", so "+08:00" gives "GMT+08:00" and
			// the times are read as local to that offset.
			if (timeZone != null)
				sunDateFormat
						.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
			// If sunrise fails to parse, only sunriseDate stays unset. A bad set
			// time leaves only sunsetDate unset.
			try {
				sunInfo.sunriseDate = sunDateFormat.parse(sunriseTimeStr);
			} catch (ParseException e) {
				// a malformed or empty rise time leaves sunriseDate unset
			}
			try {
				sunInfo.sunsetDate = sunDateFormat.parse(sunsetTimeStr);
			} catch (ParseException e) {
				// a malformed or empty set time leaves sunsetDate unset
			}
			
			this.sunInfos.add(sunInfo);
			
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least five strings, in order: base URL, location, language, start
		// date and day count.
		Uri uri = Uri.parse(params[0]).buildUpon()
				.appendQueryParameter("location", params[1])
				.appendQueryParameter("language", params[2])
				.appendQueryParameter("startDate", params[3])
				.appendQueryParameter("days", params[4])
				.build();
		try {
			String fetched = new HttpFetcher().get(uri.toString());
			JSONObject data = new JSONObject(fetched);
			this.parseResponse(data);
		} catch (IOException e) {
			// Either exception becomes error text, and entries parsed before the failure remain in
			// sunInfos.
			this.error = e.toString();
		} catch (JSONException e) {
			this.error = e.toString();
		}
		return null;
	}
	
	protected void deliverResult(Void result) {
		if(this.listener != null) {
			TPSunInformation[] resultSunInfos = null;

			// An empty list reaches the listener as null, just like a failure.
			if(this.sunInfos != null && this.sunInfos.size() > 0) {
				// The typed array argument makes toArray return a TPSunInformation[], so the cast
				// succeeds.
				resultSunInfos = (TPSunInformation[]) this.sunInfos
						.toArray(new TPSunInformation[0]);
			}
			
			this.listener.onSunInformationAvailable(resultSunInfos, this.error);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		this.deliverResult(result);
	}
}
