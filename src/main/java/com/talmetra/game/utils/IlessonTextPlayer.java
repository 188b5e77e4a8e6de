package com.talmetra.game.utils;

import android.app.Activity;

public class IlessonTextPlayer {
	@SuppressWarnings("unused")
	private String voicer = "xiaoyan";

	ApkInstaller mInstaller;

	/**
	 * The constructor calls initPlayer, so an override runs before subclass fields are set.
	 */
	public IlessonTextPlayer(Activity ctx) {
		initPlayer(ctx);
	}

	public void initPlayer(Activity ctx) {
	}

	public void play(String text) {
	}

	public void destoryPlayer() {
	}

	private void setParam() {
	}

}
