package com.talmetra.reader.client.module;

/**
 * One unit of a fast-reading book: its name, its text (HTML) and the exercises that go with it.
 */
public class SpeedBookUnit {
	private int id;
	private String name;
	private String content;
	private PageModel<ExciseModel> exciseList;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public PageModel<ExciseModel> getExciseList() {
		return exciseList;
	}
}
