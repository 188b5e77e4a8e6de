/*
 * Swings pages about their bottom center like a pendulum, tilting them in proportion to their
 * position, and reports paging as enabled.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class RotateDownTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        // The two negative factors cancel, so the tilt is 18.75 degrees per unit of position:
        // position 1 gives 18.75 degrees, and -0.4 gives -7.5.
        final float rotation = RotateDownTransformer.ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}
}
