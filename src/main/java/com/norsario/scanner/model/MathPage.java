package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.List;

/**
 * A maths page image with the voices played in turn on it.
 */
public class MathPage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private List<String> voices;

	public String getImage() {
		return image;
	}

	public List<String> getVoices() {
		return voices;
	}
}
