package com.norsario.scanner.model;

/**
 * One shop resource (book, listening, video or reader) as the shop lists it: the JSON keys are
 * the field names. The URLs are paths on the shop's file server.
 */
public class Resource {
	private int id;
	private String name;
	private String info;
	private String bak;
	private String image_url;
	private String download_url;
	private int grade;
	private int subject;
	private int province;
	private int publish;
	private String isbn;

	public Resource(String image_url, String download_url, String name, String info, String bak) {
		this.image_url = image_url;
		this.download_url = download_url;
		this.name = name;
		this.info = info;
		this.bak = bak;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getBak() {
		return bak;
	}

	public void setBak(String bak) {
		this.bak = bak;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getDownload_url() {
		return download_url;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getPublish() {
		return publish;
	}

	public void setPublish(int publish) {
		this.publish = publish;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
}
