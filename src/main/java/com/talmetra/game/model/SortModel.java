package com.talmetra.game.model;

/**
 * One word chip of the sentence game: its place in the sentence (id) and its text.
 */
public class SortModel {
	private int id;
	private String text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
