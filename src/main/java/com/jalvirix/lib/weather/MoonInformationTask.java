/*
 * Fetches moonrise, moonset and phase data for a run of days in the background and hands it to a
 * listener on the main thread. doInBackground builds the URL, fetches the JSON and calls
 * parseResponse, which turns each day into a TPMoonInformation in moonInfos. A failure leaves a
 * message in error instead. onPostExecute routes both through deliverResult.
 */
package com.jalvirix.lib.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvirix.lib.api.TPListeners;
import com.jalvirix.lib.api.TPMoonInformation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoonInformationTask extends AsyncTask<String, Void, Void> {

	private TPListeners.TPMoonInformationListener listener;
	private String error;
	/**
	 * Stays null after a service status. It is raw, but only TPMoonInformation objects are added.
	 */
	private ArrayList moonInfos;
	
	public MoonInformationTask(TPListeners.TPMoonInformationListener listener) {
		this.listener = listener;
	}

	private void parseResponse(JSONObject data) throws JSONException {
		String status = data.optString("status");
		// A non-empty status counts as the error, and no entries are built.
		if(status.length() > 0) {
			this.error = status;
			return;
		}
		
		this.moonInfos = new ArrayList();
		
		JSONArray results = data.getJSONArray("results");
		JSONObject result = results.getJSONObject(0);
		JSONObject location = result.optJSONObject("location");
		String timeZone = location.optString("timezone_offset");
		
		JSONArray moons = result.optJSONArray("moon");
		for (int j = 0; j < moons.length(); j++) {
			JSONObject moon = moons.optJSONObject(j);

			TPMoonInformation moonInfo = new TPMoonInformation();
			
			String dateStr = moon.optString("date");
			String riseStr = moon.optString("rise");
			String setStr = moon.optString("set");
			
			// The date and a clock time are joined with "/" to match the pattern below. A time of
			// "18:42" gives "<date>/18:42", and an empty time leaves a trailing "/" that fails to
			// parse.
			String riseTimeStr = dateStr + "/" + riseStr;
			String setTimeStr = dateStr + "/" + setStr;
			
			SimpleDateFormat moonDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'/'HH:mm", Locale.CHINESE);
			// Prefixing "GMT" to the offset makes a zone id, so "+08:00" gives "GMT+08:00". Rise
			// and set are read as local clock times at that offset.
			if (timeZone != null)
				moonDateFormat
						.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
			// If moonrise fails to parse, only moonriseDate stays unset. A bad set
			// time leaves only moonsetDate unset.
			try {
				moonInfo.moonriseDate = moonDateFormat.parse(riseTimeStr);
			} catch (ParseException e) {
				// a malformed or empty rise time leaves moonriseDate unset
			}
			try {
				moonInfo.moonsetDate = moonDateFormat.parse(setTimeStr);
			} catch (ParseException e) {
				// a malformed or empty set time leaves moonsetDate unset
			}
			
			// optDouble gives NaN for a missing fraction or phase.
			moonInfo.fraction = moon.optDouble("fraction");
			moonInfo.phase = moon.optDouble("phase");
			moonInfo.phaseName = moon.optString("phase_name");
			
			this.moonInfos.add(moonInfo);
			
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
			// Both exception kinds are reduced to their text in error, and whatever was parsed so
			// far is kept.
			this.error = e.toString();
		} catch (JSONException e) {
			this.error = e.toString();
		}
		return null;
	}
	
	protected void deliverResult(Void result) {
		if(this.listener != null) {
			TPMoonInformation[] resultMoonInfos = null;

			// An empty list is delivered as a null array, the same as on error.
			if(this.moonInfos != null && this.moonInfos.size() > 0) {
				// toArray with a typed array returns a TPMoonInformation[], which makes the cast
				// from the raw list valid.
				resultMoonInfos = (TPMoonInformation[]) this.moonInfos
						.toArray(new TPMoonInformation[0]);
			}
			
			this.listener.onMoonInformationAvailable(resultMoonInfos, this.error);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		this.deliverResult(result);
	}
}
