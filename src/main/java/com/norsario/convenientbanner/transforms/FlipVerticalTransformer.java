/*
 * Flips pages top over bottom about their horizontal center line, turning 180 degrees per unit of
 * position.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onTransform(View view, float position) {
        final float rotation = -180f * position;

        // Hides the page once it is past edge-on: position 0.6 gives -108 degrees and alpha 0, so
        // its reversed face never shows.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);

        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);

    }

}
