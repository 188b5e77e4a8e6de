/*
 * Turns JSON text into ErrorCode wrappers with Gson. Each method gives Gson a different payload
 * type, either the raw class or a TypeToken such as a map of String to String or a list of such
 * maps. On a JsonSyntaxException or ClassCastException a method prints the stack trace and returns
 * a new empty ErrorCode instead of throwing. A null or empty input string makes Gson return null
 * rather than that fallback.
 */
package com.norsario.ui.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsario.ui.data.ErrorCode;

import java.util.HashMap;
import java.util.List;

public class JsonFormat {
	
	/**
	 * Decodes against the raw ErrorCode class, so Gson is given no payload type and picks its own
	 * default types for any generic content.
	 */
	public static ErrorCode formatGeneral(String json) { // 适应所有的json格式
		ErrorCode data;
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, ErrorCode.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			data = new ErrorCode();
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public static ErrorCode<HashMap<String, String>> formatStringMap(String json) { // 适应formap形式的json
		ErrorCode data;
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the full generic type at runtime, which a
			// plain class literal cannot express.
			data = gson.fromJson(json,
					new TypeToken<ErrorCode<HashMap<String, String>>>() {
					}.getType());
		} catch (JsonSyntaxException | ClassCastException e) {
			e.printStackTrace();
			data = new ErrorCode();
		}
		return data;
	}

	public static ErrorCode<List<HashMap<String, String>>> formatStringListMap(
			String json) {
		ErrorCode<List<HashMap<String, String>>> data;
		try {
			Gson gson = new Gson();
			data = gson
					.fromJson(
							json,
							new TypeToken<ErrorCode<List<HashMap<String, String>>>>() {
							}.getType());
		} catch (JsonSyntaxException | ClassCastException e) {
			e.printStackTrace();
			data = new ErrorCode();
		}
		return data;
	}

	public static ErrorCode<HashMap<String, Long>> formatStringLongMap(String json) {
		ErrorCode<HashMap<String, Long>> data;
		try {
			// A numeric value that is not a whole number, such as 1.5, fails as a
			// JsonSyntaxException and yields the empty fallback.
			data = new Gson().fromJson(json,
					new TypeToken<ErrorCode<HashMap<String, Long>>>() {
					}.getType());
		} catch (JsonSyntaxException | ClassCastException e) {
			e.printStackTrace();
			data = new ErrorCode();
		}
		return data;
	}

}
