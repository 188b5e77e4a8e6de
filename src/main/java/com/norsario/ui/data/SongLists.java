package com.norsario.ui.data;

/**
 * One song of a search. The search answer spells its keys with capitals, so the fields do too.
 * Duration is in seconds.
 */
public class SongLists {
	private String SongName;
	private String SingerName;
	private String FileHash;
	private int Duration;

	public String getSongName() {
		return SongName;
	}

	public String getSingerName() {
		return SingerName;
	}

	public String getFileHash() {
		return FileHash;
	}

	public int getDuration() {
		return Duration;
	}
}
