package com.norsario.scanner.model;

/**
 * A composition of the list; url is the path of its video.
 */
public class ZuoWen {
	private String name;
	private String description;
	private String url;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
