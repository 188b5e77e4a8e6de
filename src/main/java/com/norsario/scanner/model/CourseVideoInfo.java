package com.norsario.scanner.model;

import java.util.Map;

/**
 * A course of CourseVideoBase; extras maps a key to a path, a "|"-joined list of paths or a JSON
 * array of ExtraInfo.
 */
public class CourseVideoInfo {
	private int id;
	private String name;
	private Map<String, String> extras;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getExtras() {
		return extras;
	}
}
