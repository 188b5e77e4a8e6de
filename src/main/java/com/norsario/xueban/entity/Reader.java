/*
 * Serializable data holder for a reading text: a title, a voice address, an image address, text, a
 * remark, and a grade and type, each with a getter and setter. Grade and type start at 1 unless
 * the full constructor or a setter changes them. The id has no constructor argument and stays 0
 * until setReader_id is called.
 */
package com.norsario.xueban.entity;

import java.io.Serializable;

/**
 * 诵读素材
 * 可做语音诵读的文章
 */

public class Reader implements Serializable {
	
	/**
	 * Fixed serial version: objects serialized earlier only deserialize while this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private int reader_id;// Id
	private String reader_name;// 题目
	/**
	 * This default, and the one on reader_type, means objects built with the no-argument or
	 * two-argument constructor still carry grade 1 and type 1.
	 */
	private int grade_id = 1;// 年级id
	private int reader_type= 1;// 类型
	private String reader_url;// 语音地址
	private String reader_image_url;// 图片地址
	private String reader_info;// 文字信息
	private String reader_bak;// 备注
	
	public Reader(){}
	
	/**
	 * Sets every field except reader_id, which stays 0.
	 */
	public Reader(String reader_name, int grade_id, int reader_type,
			String reader_url, String reader_image_url, String reader_info,
			String reader_bak) {
		super();
		this.reader_name = reader_name;
		this.grade_id = grade_id;
		this.reader_type = reader_type;
		this.reader_url = reader_url;
		this.reader_image_url = reader_image_url;
		this.reader_info = reader_info;
		this.reader_bak = reader_bak;
	}
	
	/**
	 * Sets only name and voice address. The other strings stay null, and grade and type keep their
	 * default of 1.
	 */
	public Reader(String reader_name,String reader_url){
		super();
		this.reader_name = reader_name;
		this.reader_url = reader_url;
	}

	public int getReader_id() {
		return reader_id;
	}

	public void setReader_id(int reader_id) {
		this.reader_id = reader_id;
	}

	public String getReader_name() {
		return reader_name;
	}

	public void setReader_name(String reader_name) {
		this.reader_name = reader_name;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public int getReader_type() {
		return reader_type;
	}

	public void setReader_type(int reader_type) {
		this.reader_type = reader_type;
	}

	public String getReader_url() {
		return reader_url;
	}

	public void setReader_url(String reader_url) {
		this.reader_url = reader_url;
	}

	

	public String getReader_image_url() {
		return reader_image_url;
	}

	public void setReader_image_url(String reader_image_url) {
		this.reader_image_url = reader_image_url;
	}

	public String getReader_info() {
		return reader_info;
	}

	public void setReader_info(String reader_info) {
		this.reader_info = reader_info;
	}

	public String getReader_bak() {
		return reader_bak;
	}

	public void setReader_bak(String reader_bak) {
		this.reader_bak = reader_bak;
	}

	/**
	 * Prints every field in declaration order. A null string prints as the text null.
	 */
	@Override
	public String toString() {
		return "Reader [reader_id=" + reader_id + ", reader_name="
				+ reader_name + ", grade_id=" + grade_id + ", reader_type="
				+ reader_type + ", reader_url=" + reader_url
				+ ", reader_image_url=" + reader_image_url + ", reader_info="
				+ reader_info + ", reader_bak=" + reader_bak + "]";
	}

}
