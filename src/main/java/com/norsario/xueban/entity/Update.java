/*
 * Serializable record of one data update: an id, a Timestamp for when it happened, the updated
 * item, a description and a remark, each with a getter and setter.
 */
package com.norsario.xueban.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 数据更新
 */

public class Update implements Serializable{
	
	/**
	 * Fixed serial version: earlier serialized instances only deserialize while this value stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;
	private int update_id;// Id
	private Timestamp update_datetime;// 更新时间(时间戳格式)
	private String update_item;// 更新内容
	private String update_info;// 更新描述
	private String update_bak;// 备注
	
	public Update(){}
	
	/**
	 * Sets only time and item. Info and remark stay null, and the id stays 0.
	 */
	public Update(Timestamp update_datetime, String update_item){
		super();
		this.update_datetime = update_datetime;
		this.update_item = update_item;
	}

	public int getUpdate_id() {
		return update_id;
	}

	public void setUpdate_id(int update_id) {
		this.update_id = update_id;
	}

	public Timestamp getUpdate_datetime() {
		return update_datetime;
	}

	public void setUpdate_datetime(Timestamp update_datetime) {
		this.update_datetime = update_datetime;
	}

	public String getUpdate_item() {
		return update_item;
	}

	public void setUpdate_item(String update_item) {
		this.update_item = update_item;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}

	public String getUpdate_bak() {
		return update_bak;
	}

	public void setUpdate_bak(String update_bak) {
		this.update_bak = update_bak;
	}
	
	/**
	 * The printed label reads DataUpdate rather than the class name, so searches in logs must use
	 * that text.
	 */
	@Override
	public String toString() {
		return "DataUpdate [update_id=" + update_id + ", update_datetime="
				+ update_datetime + ", update_item=" + update_item
				+ ", update_info=" + update_info + ", update_bak=" + update_bak
				+ "]";
	}

}
