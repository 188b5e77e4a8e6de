/*
 * Scales pages about their center so that the centered page is full size and its neighbours
 * shrink, then hides pages that are more than one position away.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onTransform(View view, float position) {
    	// Position -0.25 gives 0.75, 0 gives 1, and 0.5 gives 0.5.
    	final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
    	view.setScaleX(scale);
    	view.setScaleY(scale);
    	view.setPivotX(view.getWidth() * 0.5f);
    	view.setPivotY(view.getHeight() * 0.5f);
    	// Within the range from -1 to 1 the scale is at most 1, so the value 1 - (scale - 1) is
    	// never below 1.
    	view.setAlpha((position < -1f || position > 1f) ? 0f : 1f - (scale - 1f));
    }
}
