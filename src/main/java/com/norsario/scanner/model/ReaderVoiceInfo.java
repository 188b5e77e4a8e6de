/*
 * Setters fill all seven fields, but only grade can be read back; the other six are write-only
 * here.
 */
package com.norsario.scanner.model;

/**
 * The head of a picture book's XML, filled by ReaderVoiceHandler.
 */
public class ReaderVoiceInfo {
	/**
	 * Each field is null until its setter runs, and a setter keeps the last value given.
	 */
	private String name;
	private String image;
	private String grade;
	private String type;
	private String info;
	private String backup;
	private String other;

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setBackup(String backup) {
		this.backup = backup;
	}

	public void setOther(String other) {
		this.other = other;
	}
}
