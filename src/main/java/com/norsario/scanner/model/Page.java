/*
 * One serializable page: an index exposed through getId and setId, an image path, and its list of
 * Paragraph entries.
 */
package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String image;
	private ArrayList<Paragraph> paragraphs;

	public int getId() {
		return index;
	}

	public void setId(int id) {
		this.index = id;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Builds a relative path from a bare name: setImage("p3") stores "picture/p3.jpg", and a null
	 * name gives "picture/null.jpg".
	 */
	public void setImage(String image) {
		this.image = "picture/" + image + ".jpg";
	}

	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(ArrayList<Paragraph> paragraphs) {
		this.paragraphs = paragraphs;
	}

	@Override
	public String toString() {
		return "Page [id=" + index + ", image=" + image + ", paragraphs=" + paragraphs + "]";
	}

}
