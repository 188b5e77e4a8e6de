/*
 * A tile keeps its id, word and voice for life; only selected changes.
 */
package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * A tile of the character-parts game; tiles with the same id belong together.
 */
public class FigureItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String word;
	private String voice;
	/**
	 * Starts false from the constructor; setSelected is the only mutator in the class.
	 */
	private boolean selected;

	public FigureItem(int id, String word, String voice) {
		this.id = id;
		this.word = word;
		this.voice = voice;
	}

	public int getId() {
		return id;
	}

	public String getWord() {
		return word;
	}

	public String getVoice() {
		return voice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
