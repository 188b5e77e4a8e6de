/*
 * Holds a poet's name and life text. It is Serializable so it can travel inside a serialized
 * entry.
 */
package com.talmetra.arena.module;

import java.io.Serializable;

/**
 * The poet: name and life.
 */
public class PoemAuthor implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String resume;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}
}
