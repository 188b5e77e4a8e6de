/*
 * Holds the same twelve listen_ fields as Listen in a serializable bean, but with Book's
 * constructor shapes and parameter order. The constructors take book_-named parameters and store
 * them in the listen_ fields. Getters, setters and toString expose every field.
 */
package com.norsario.xueban.entity;

import java.io.Serializable;

public class ListenBook implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setListen_id is called. No constructor assigns it or listen_citys.
	 */
	private int listen_id;
	private String listen_name;
	/**
	 * The five ids default to 1. The no-argument constructor keeps all five at 1, and the
	 * three-argument constructor keeps the four ids it does not take.
	 */
	private int publish_id = 1;
	private int city_id = 1;
	private int province_id = 1;
	private int grade_id = 1;
	private int subject_id = 1;
	private String listen_url;
	private String listen_image_url;
	private String listen_info;
	private String listen_bak;

	private String listen_citys;

	public ListenBook() {
	}

	/**
	 * The id order is publish, city, province, grade, subject, unlike Listen's province, city,
	 * grade, publish with subject after info. Each book_ parameter goes to its listen_ field, so
	 * book_name becomes listen_name, book_url becomes listen_url, and so on.
	 */
	public ListenBook(String book_name, int publish_id, int city_id,
					  int province_id, int grade_id, int subject_id, String book_url,
					  String book_image_url, String book_info, String book_bak) {
		this.listen_name = book_name;
		this.publish_id = publish_id;
		this.city_id = city_id;
		this.province_id = province_id;
		this.grade_id = grade_id;
		this.subject_id = subject_id;
		this.listen_url = book_url;
		this.listen_image_url = book_image_url;
		this.listen_info = book_info;
		this.listen_bak = book_bak;
	}

	/**
	 * Sets only the name, publish id and url. The other ids stay 1, and the image, info and bak
	 * strings stay null.
	 */
	public ListenBook(String book_name, int publish_id, String book_url) {
		this.listen_name = book_name;
		this.publish_id = publish_id;
		this.listen_url = book_url;
	}

	public int getListen_id() {
		return listen_id;
	}

	public void setListen_id(int listen_id) {
		this.listen_id = listen_id;
	}

	public String getListen_name() {
		return listen_name;
	}

	public void setListen_name(String listen_name) {
		this.listen_name = listen_name;
	}

	public String getListen_url() {
		return listen_url;
	}

	public void setListen_url(String listen_url) {
		this.listen_url = listen_url;
	}

	public String getListen_image_url() {
		return listen_image_url;
	}

	public void setListen_image_url(String listen_image_url) {
		this.listen_image_url = listen_image_url;
	}

	public String getListen_info() {
		return listen_info;
	}

	public void setListen_info(String listen_info) {
		this.listen_info = listen_info;
	}

	public String getListen_bak() {
		return listen_bak;
	}

	public void setListen_bak(String listen_bak) {
		this.listen_bak = listen_bak;
	}

	public String getListen_citys() {
		return listen_citys;
	}

	public void setListen_citys(String listen_citys) {
		this.listen_citys = listen_citys;
	}

	public int getPublish_id() {
		return publish_id;
	}

	public void setPublish_id(int publish_id) {
		this.publish_id = publish_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public int getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}

	@Override
	public String toString() {
		// Prints fields in declaration order, with the ids before the url strings, unlike Listen's
		// toString.
		return "ListenBook [listen_id=" + listen_id + ", listen_name="
				+ listen_name + ", publish_id=" + publish_id + ", city_id="
				+ city_id + ", province_id=" + province_id + ", grade_id="
				+ grade_id + ", subject_id=" + subject_id + ", listen_url="
				+ listen_url + ", listen_image_url=" + listen_image_url
				+ ", listen_info=" + listen_info + ", listen_bak=" + listen_bak
				+ ", listen_citys=" + listen_citys + "]";
	}

}
