package com.norsario.scanner.model;

/**
 * A book of the video lists (VideoBookBase); grade orders the list.
 */
public class VideoBook {
	private int id;
	private String name;
	private String cover;
	private int grade;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public int getGrade() {
		return grade;
	}
}
