/*
 * Fetches the driving restriction for one location in the background and delivers it to a listener
 * on the main thread. doInBackground builds the URL from a base and a location, fetches the JSON
 * and calls parseResponse. parseResponse fills a single TPDrivingRestriction and uses parseItem
 * for each dated limit. Any failure leaves a message in error, and onPostExecute hands the
 * restriction and the error to the listener together.
 */
package com.jalvirix.lib.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvirix.lib.api.TPDrivingRestriction;
import com.jalvirix.lib.api.TPDrivingRestriction.TPDrivingRestrictionItem;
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

public class DrivingRestrictionTask extends AsyncTask<String, Void, Void> {

	private TPListeners.TPDrivingRestrictionListener listener;
	private String error;
	/**
	 * Null when the service returns a status. Otherwise it is filled by parseResponse.
	 */
	private TPDrivingRestriction restriction;
	
	public DrivingRestrictionTask(TPListeners.TPDrivingRestrictionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Builds one dated limit from a JSON entry. timeZone is the location's offset, used to fix the
	 * date to midnight in that zone.
	 */
	private TPDrivingRestrictionItem parseItem(JSONObject data, String timeZone) {
		TPDrivingRestrictionItem item = new TPDrivingRestrictionItem();
		item.memo = data.optString("memo");
		
		String dateStr = data.optString("date");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		if (timeZone != null)
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
		try {
			item.date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			// a malformed date leaves the date unset
		}
	
		ArrayList<String> plates = new ArrayList<String>();
		JSONArray platesObject = data.optJSONArray("plates");
		// Plates are copied in array order; optString turns a non-string element into its text
		// form.
		for (int i = 0; i < platesObject.length(); i++) {
			plates.add(platesObject.optString(i));
		}

		item.plates = plates.toArray(new String[0]);
		return item;
	}
	
	private void parseResponse(JSONObject data) throws JSONException {
		String status = data.optString("status");
		if (status.length() > 0) {
			this.error = status;
			return;
		}

		// The restriction is created before results are read. If a JSONException comes later, this
		// partly filled object still reaches the listener alongside the error text.
		this.restriction = new TPDrivingRestriction();
		
		JSONArray results = data.getJSONArray("results");
		JSONObject result = results.getJSONObject(0);

		JSONObject location = result.optJSONObject("location");
		String timeZone = location.optString("timezone_offset");

		JSONObject restriction = result.optJSONObject("restriction");
		// optString gives an empty string for any absent field, so these three are never null.
		this.restriction.penalty = restriction.optString("penalty");
		this.restriction.region = restriction.optString("region");
		this.restriction.remarks = restriction.optString("remarks");

		JSONArray limits = restriction.optJSONArray("limits");
		ArrayList<TPDrivingRestrictionItem> items = new ArrayList<TPDrivingRestrictionItem>();
		for (int i = 0; i < limits.length(); i++) {
			// Each limit is parsed against the same location offset.
			items.add(this.parseItem(limits.optJSONObject(i), timeZone));
		}

		this.restriction.restrictionItems = items.toArray(new TPDrivingRestrictionItem[0]);
	}

	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least two strings: the base URL, then the location.
		Uri uri = Uri.parse(params[0]).buildUpon()
				.appendQueryParameter("location", params[1])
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
		if (this.listener != null) {
			// Unlike the list-based tasks, the object goes out as is, with no empty-to-null
			// mapping.
			this.listener.onDrivingRestrictionAvailable(this.restriction, this.error);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		this.deliverResult(result);
	}
}
