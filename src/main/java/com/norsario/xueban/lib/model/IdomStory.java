/*
 * Data holder for an idiom story: an id, a name, a story name, an explanation, an image and three
 * voice strings. Three constructors set all fields, no fields, or only id and name, leaving the
 * rest null.
 */
package com.norsario.xueban.lib.model;

/**
 * 成语故事
 */
public class IdomStory {
	private int id;
	
	private String name;
	
	private String voice;
	
	private String storyName;
	
	private String storyVoice;
	
	private String explain;
	
	private String explainVoice;
	
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getStoryName() {
		return storyName;
	}

	public void setStoryName(String storyName) {
		this.storyName = storyName;
	}

	public String getStoryVoice() {
		return storyVoice;
	}

	public void setStoryVoice(String storyVoice) {
		this.storyVoice = storyVoice;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getExplainVoice() {
		return explainVoice;
	}

	public void setExplainVoice(String explainVoice) {
		this.explainVoice = explainVoice;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Arguments follow field order. Swapping two adjacent String arguments still compiles but
	 * stores the values in the wrong fields.
	 */
	public IdomStory(int id, String name, String voice, String storyName,
			String storyVoice, String explain, String explainVoice, String image) {
		super();
		this.id = id;
		this.name = name;
		this.voice = voice;
		this.storyName = storyName;
		this.storyVoice = storyVoice;
		this.explain = explain;
		this.explainVoice = explainVoice;
		this.image = image;
	}
	
	/**
	 * Leaves id at 0 and every string null, so setters must fill the object.
	 */
	public IdomStory(){}

	/**
	 * Sets only id and name. Voices, story name, explanation and image stay null.
	 */
	public IdomStory(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

}
