package com.norsario.scanner.model;

/**
 * One playable video of a course, parsed from a JSON array or built from a path.
 */
public class ExtraInfo {
	private String name;
	private String courseName;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
