package com.norsario.ui.data;

/**
 * One reply of the chat robot (RobotBase.datas): the text the bear says.
 */
public class RobotData {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
