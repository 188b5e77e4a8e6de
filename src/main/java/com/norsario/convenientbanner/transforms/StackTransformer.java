/*
 * Shifts pages with a positive position left by width times position and leaves the others
 * unshifted, so incoming pages stack.
 */
package com.norsario.convenientbanner.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onTransform(View view, float position) {
        // On a 400-pixel-wide view, position 0.5 gives a shift of -200 pixels.
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }

}
