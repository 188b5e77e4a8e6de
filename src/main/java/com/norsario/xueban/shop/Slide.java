package com.norsario.xueban.shop;

/**
 * A side index (grades or first letters) that tells registered listeners which entry the user
 * slid to. NewsFragment(Slide) registers itself; no screen provides one yet.
 */
public interface Slide {

	void registerListener(OnSlideChangeListener listener);

	interface OnSlideChangeListener {
		void onSlideChange(int item);
	}
}
