/*
 * Turns pages about their vertical axis like the inside faces of a cube, pivoting on the edge that
 * faces the centered page, and reports paging as enabled.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onTransform(View view, float position) {
        // Rotate the fragment on the left or right edge
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        // At position 0.5 the page turns -45 degrees, and at 1 it is edge-on at -90.
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
