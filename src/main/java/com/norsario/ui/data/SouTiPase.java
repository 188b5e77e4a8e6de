package com.norsario.ui.data;

import java.util.List;

/**
 * One page of question videos.
 */
public class SouTiPase {
	private List<SouTiContent> pages;

	public List<SouTiContent> getPages() {
		return pages;
	}
}
