package com.norsario.ui.data;

import java.io.Serializable;

/**
 * One animal of an AnimalServlet list (JSON keys are the field names). image, voice and
 * voice_type_voice are paths on the media host.
 */
public class Animal implements Serializable {
	private String name;
	private String image;
	private String intro;
	private String voice;
	private String voice_type;
	private String voice_type_voice;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getIntro() {
		return intro;
	}

	public String getVoice() {
		return voice;
	}

	public String getVoice_type() {
		return voice_type;
	}

	public String getVoice_type_voice() {
		return voice_type_voice;
	}
}
