package com.norsario.ui.data;

/**
 * Answer of a song's detail request: status 1 with the song in data.
 */
public class SongContentBase {
	private int status;
	private SongContent data;

	public int getStatus() {
		return status;
	}

	public SongContent getData() {
		return data;
	}
}
