package com.norsario.ui.data;

import java.util.List;

/**
 * One question video; voices holds its pieces, the video name second to last.
 */
public class SouTiContent {
	private List<String> voices;

	public List<String> getVoices() {
		return voices;
	}
}
