package com.norsario.xueban.video;

/**
 * A textbook video of VideoServlet: name is its full title, sname the lesson's short title; bid
 * is its book; up_down 0 is the first term, 1 the second; url is relative to the CDN host.
 */
public class Video {
	private int id;
	private int bid;
	private int grade;
	private int up_down;
	private String name;
	private String sname;
	private String url;

	public int getId() {
		return id;
	}

	public int getBid() {
		return bid;
	}

	public int getGrade() {
		return grade;
	}

	public int getUp_down() {
		return up_down;
	}

	public String getName() {
		return name;
	}

	public String getSname() {
		return sname;
	}

	public String getUrl() {
		return url;
	}
}
