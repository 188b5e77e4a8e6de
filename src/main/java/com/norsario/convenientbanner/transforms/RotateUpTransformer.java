/*
 * Swings pages about their top center, tilting them by -15 degrees per unit of position, and
 * reports paging as enabled.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        // Position 1 gives -15 degrees, and -0.5 gives 7.5 degrees.
        final float rotation = RotateUpTransformer.ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0f);
        view.setTranslationX(0f);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
