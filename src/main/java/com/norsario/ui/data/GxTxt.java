/*
 * Holds one timed entry with content and description, and keeps a seconds value in step with its
 * mm:ss time string whenever that string is set.
 */
package com.norsario.ui.data;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class GxTxt implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int time; //播放时间秒  00:20--->20
	private String strTime; //播放时间字串  00:20
	private String content; //播放内容
	private String description; //播放描述
	public int getTime() {
		return time;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
		// Setting the string recomputes time, so a value from an earlier setTime is overwritten;
		// call setTime afterwards to override it.
		setTime(convertToInt(strTime));
	}
	/**
	 * Parses "mm:ss" into seconds, so "01:20" gives 80; blank input or no single colon gives -1,
	 * and a part that fails to parse counts as 0, so "xx:05" gives 5.
	 */
	private int convertToInt(String strTime) {
		if (StringUtils.isNotBlank(strTime)) {
			String[] str = strTime.split("\\:");
			if (str != null && str.length == 2) {
				int mm = 0;
				int ss = 0;
				try {
					mm = Integer.parseInt(str[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					ss = Integer.parseInt(str[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				return mm * 60 + ss;
			}
		}
		return -1;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String toString() {
		return "GxTxt [time=" + time + ", strTime=" + strTime + ", content=" + content + ", description=" + description
				+ "]";
	}
	
}
