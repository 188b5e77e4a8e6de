package com.talmetra.reader.client.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the fast reader.
 */
public class AnimationController {

	/** The view slides in from the right while fading in, after delayMillis. */
	public void slideFadeIn(View view, long durationMillis, long delayMillis, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(durationMillis);
		set.setStartOffset(delayMillis);
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}
}
