package net.talmetra.poem.model;

/**
 * A classical text from loadGuoXue.do: the text, its unit name, its mp3, and the notes and the
 * translation that the second tab shows. errorCode 1 marks a failed request.
 */
public class Poetry {
	private int errorCode;
	private String unitName;
	private String content;
	private String mp3;
	private String notes;
	private String translation;

	public int getErrorCode() {
		return errorCode;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getContent() {
		return content;
	}

	public String getMp3() {
		return mp3;
	}

	public String getNotes() {
		return notes;
	}

	public String getTranslation() {
		return translation;
	}
}
