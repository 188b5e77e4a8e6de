/*
 * Holder for a translation result. The fanyi part is typed, while sentence and dict are kept as
 * plain Object, so callers must cast them before use.
 */
package com.norsario.xueban.entity;

public class TranslateInfo {

	private Object sentence;
	
	private Fanyi fanyi;
	
	private Object dict;

	public Object getSentence() {
		return sentence;
	}

	public void setSentence(Object sentence) {
		this.sentence = sentence;
	}

	public Fanyi getFanyi() {
		return fanyi;
	}

	public void setFanyi(Fanyi fanyi) {
		this.fanyi = fanyi;
	}

	public Object getDict() {
		return dict;
	}

	public void setDict(Object dict) {
		this.dict = dict;
	}
	
}
