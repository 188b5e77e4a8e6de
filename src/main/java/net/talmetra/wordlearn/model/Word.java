package net.talmetra.wordlearn.model;

/**
 * A word card as myservlet returns it: the word, its Chinese meaning, phonetics and part of
 * speech, an example with its translation, and the picture and voice paths under the resource
 * host.
 */
public class Word {
	private String word;
	private String chinese;
	private String soundmark;
	private String type;
	private String example;
	private String translation;
	private String image;
	private String voice;

	public String getWord() {
		return word;
	}

	public String getChinese() {
		return chinese;
	}

	public String getSoundmark() {
		return soundmark;
	}

	public String getType() {
		return type;
	}

	public String getExample() {
		return example;
	}

	public String getTranslation() {
		return translation;
	}

	public String getImage() {
		return image;
	}

	public String getVoice() {
		return voice;
	}
}
