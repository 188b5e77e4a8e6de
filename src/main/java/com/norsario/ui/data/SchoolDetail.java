/*
 * Plain holder of a school's page: every field is a string with a getter and no setter, so values
 * come only from parsing the reply and stay null where it lacks them.
 */
package com.norsario.ui.data;

/**
 * A school's page; banners holds image file names joined by "|".
 */
public class SchoolDetail {
	private String name;
	private String subTypes;
	private String intro;
	private String detail;
	private String address;
	private String site;
	private String phone;
	/**
	 * Callers split this on "|" to get the file names; a single picture has no separator.
	 */
	private String banners;

	public String getName() {
		return name;
	}

	public String getSubTypes() {
		return subTypes;
	}

	public String getIntro() {
		return intro;
	}

	public String getDetail() {
		return detail;
	}

	public String getAddress() {
		return address;
	}

	public String getSite() {
		return site;
	}

	public String getPhone() {
		return phone;
	}

	public String getBanners() {
		return banners;
	}
}
