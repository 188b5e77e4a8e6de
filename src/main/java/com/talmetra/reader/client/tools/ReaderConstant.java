package com.talmetra.reader.client.tools;

/**
 * Reading speed: the seek bar's progress times RATE is words per minute, PERMINUTE is a minute in ms.
 */
public class ReaderConstant {
	/** 20 on the seek bar: 200 words a minute, 300 ms a word. */
	public static final int DEFAULT_SPEED_PROGRESS = 20;
	public static final int RATE = 10;
	public static final int PERMINUTE = 60 * 1000;
}
