/*
 * Plain holder of four string fields describing an author, each with a setter and getter that
 * store and return the value unchanged.
 */
package com.norsario.ui.data;

public class Authors {

	/**
	 * Kept as a String, not a boolean, so any value set is returned exactly as given.
	 */
	private String is_publish;
	private String author_id;
	private String avatar;
	private String author_name;

	public void setIs_publish(String is_publish) {
		this.is_publish = is_publish;
	}

	public String getIs_publish() {
		return is_publish;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getAuthor_name() {
		return author_name;
	}
}
