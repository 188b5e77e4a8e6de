package com.norsario.ui.data;

/**
 * Answer of the song search: status 1 on success.
 */
public class SongRoot {
	private int status;
	private SongData data;

	public int getStatus() {
		return status;
	}

	public SongData getData() {
		return data;
	}
}
