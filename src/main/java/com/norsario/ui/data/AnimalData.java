package com.norsario.ui.data;

/**
 * An entry of the full animal list (AnimalServlet type=all), matched by name against speech.
 */
public class AnimalData {
	private String name;

	public String getName() {
		return name;
	}
}
