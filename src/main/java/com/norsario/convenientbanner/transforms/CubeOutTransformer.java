/*
 * Turns pages about their vertical axis like the outside faces of a cube, pivoting at mid-height
 * on the edge shared with the neighbouring page, and reports paging as enabled.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onTransform(View view, float position) {
       // Rotate the fragment on the left or right edge
       view.setPivotX(position < 0f ? view.getWidth() : 0f);
       view.setPivotY(view.getHeight() * 1.0f / 2.0f);
       // At position -0.5 the page turns -45 degrees about its right edge, and at 1 it turns 90
       // degrees about its left edge.
       view.setRotationY(90f * position);
    }

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

}
