/*
 * Holds one poem's text fields plus its ids, filled through setters; the poem tabs read the title,
 * author, content, notes and translation.
 */
package com.talmetra.arena.module;

import java.io.Serializable;

/**
 * The poem itself: title, author, text, notes, translation and the address of its reading.
 */
public class PoemBody implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable while the fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String author;
	private String content;
	private String music;
	private String notes;
	private int poemcol;
	private int subject_id;
	private String title;
	private String translation;

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPoemcol(int poemcol) {
		this.poemcol = poemcol;
	}

	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}
}
