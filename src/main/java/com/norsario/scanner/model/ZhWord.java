package com.norsario.scanner.model;

/**
 * A dictionary entry of a Chinese character (one per reading). dir is the entry's folder on the
 * media host, holding the stroke frames and the sound.
 */
public class ZhWord {
	private String pinyin;
	private String bushou;
	private String jiegou;
	private int bihua;
	private String zuci;
	private String zaoju;
	private String sound;
	private String dir;

	public String getPinyin() {
		return pinyin;
	}

	public String getBushou() {
		return bushou;
	}

	public String getJiegou() {
		return jiegou;
	}

	public int getBihua() {
		return bihua;
	}

	public String getZuci() {
		return zuci;
	}

	public String getZaoju() {
		return zaoju;
	}

	public String getSound() {
		return sound;
	}

	public String getDir() {
		return dir;
	}
}
