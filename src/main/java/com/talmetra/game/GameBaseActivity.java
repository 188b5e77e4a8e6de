package com.talmetra.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.talmetra.game.utils.SoundPlayer;

/**
 * Base of the word games: a screen without a title bar that frees the game sounds (SoundPlayer,
 * which the games load in onCreate) when it closes.
 */
public class GameBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		SoundPlayer.Releasesoundplayer();
		super.onDestroy();
	}
}
