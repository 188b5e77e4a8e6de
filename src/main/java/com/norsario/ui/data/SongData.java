package com.norsario.ui.data;

import java.util.List;

/**
 * The songs found by a search.
 */
public class SongData {
	private List<SongLists> lists;

	public List<SongLists> getLists() {
		return lists;
	}
}
