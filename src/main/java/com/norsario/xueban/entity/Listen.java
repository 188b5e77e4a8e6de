/*
 * Carries one record as a serializable bean of twelve fields: its own id, a name, five numeric ids
 * defaulting to 1, four text fields and a cities string. It has getters, setters and a toString
 * that lists them all.
 */
package com.norsario.xueban.entity;

import java.io.Serializable;

public class Listen implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 until setListen_id is called, because neither argument constructor sets it.
	 * listen_citys likewise stays null.
	 */
	private int listen_id;
	private String listen_name;
	/**
	 * The default of 1 holds for any of the five ids that a constructor does not assign.
	 */
	private int province_id = 1;
	private int city_id = 1;
	private int grade_id = 1;
	private int publish_id = 1;
	private int subject_id = 1;
	private String listen_url;
	private String listen_image_url;
	private String listen_info;
	private String listen_bak;

	private String listen_citys;

	/**
	 * Leaves the five ids at 1, listen_id at 0 and every string null.
	 */
	public Listen() {

	}

	/**
	 * Parameter order differs from the field order and from ListenBook: province, city, grade,
	 * publish, then url, image url and info, with subject_id coming only after info. Swapping two
	 * int arguments still compiles, with no error.
	 */
	public Listen(String listen_name, int province_id, int city_id,
			int grade_id, int publish_id, String listen_url,
			String listen_image_url, String listen_info, int subject_id,
			String listen_bak) {
		super();
		this.listen_name = listen_name;
		this.province_id = province_id;
		this.city_id = city_id;
		this.grade_id = grade_id;
		this.publish_id = publish_id;
		this.listen_url = listen_url;
		this.listen_image_url = listen_image_url;
		this.listen_info = listen_info;
		this.subject_id = subject_id;
		this.listen_bak = listen_bak;
	}

	/**
	 * Sets only the name, publish id and url. Province, city, grade and subject keep their default
	 * of 1, and the other strings stay null.
	 */
	public Listen(String listen_name, int publish_id, String listen_url) {
		super();
		this.listen_name = listen_name;
		this.publish_id = publish_id;
		this.listen_url = listen_url;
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

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public int getPublish_id() {
		return publish_id;
	}

	public void setPublish_id(int publish_id) {
		this.publish_id = publish_id;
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

	public int getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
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

	@Override
	public String toString() {
		// Lists subject_id after listen_info, following the ten-argument constructor's order
		// rather than declaration order.
		return "Listen [listen_id=" + listen_id + ", listen_name="
				+ listen_name + ", province_id=" + province_id + ", city_id="
				+ city_id + ", grade_id=" + grade_id + ", publish_id="
				+ publish_id + ", listen_url=" + listen_url
				+ ", listen_image_url=" + listen_image_url + ", listen_info="
				+ listen_info + ", subject_id=" + subject_id + ", listen_bak="
				+ listen_bak + ", listen_citys=" + listen_citys + "]";
	}

}
