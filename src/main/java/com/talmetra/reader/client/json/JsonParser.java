/*
 * Turns the fast reader's paged JSON replies into PageModel objects of units, exercises or books.
 * Each method builds a fresh Gson instance and parses in one call, keeping no state.
 */
package com.talmetra.reader.client.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.reader.client.module.ExciseModel;
import com.talmetra.reader.client.module.PageModel;
import com.talmetra.reader.client.module.SpeedBook;
import com.talmetra.reader.client.module.SpeedBookUnit;

/**
 * Reads the fast reader's paged answers ({errorCode, list}) with Gson.
 */
public class JsonParser {

	public static PageModel<SpeedBookUnit> parseBookUnits(String content) {
		// The anonymous TypeToken subclass keeps the generic type, so Gson fills the list with
		// SpeedBookUnit objects, not maps; null or empty input gives null.
		return new Gson().fromJson(content, new TypeToken<PageModel<SpeedBookUnit>>() {
		}.getType());
	}

	public static PageModel<ExciseModel> parseBookExcises(String content) {
		return new Gson().fromJson(content, new TypeToken<PageModel<ExciseModel>>() {
		}.getType());
	}

	public static PageModel<SpeedBook> parseBookList(String content) {
		return new Gson().fromJson(content, new TypeToken<PageModel<SpeedBook>>() {
		}.getType());
	}
}
