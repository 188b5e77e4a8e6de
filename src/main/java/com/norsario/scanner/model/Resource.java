package com.norsario.scanner.model;

/**
 * A shop item (book, video, listening set or reader) as the shop lists show it. BookQueryServlet
 * answers one as JSON; the lists build it from their own models.
 */
public class Resource {
	private int id;
	private String name;
	private String info;
	private String bak;
	private String image_url;
	private String download_url;
	private int subject;
	private int grade;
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

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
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
