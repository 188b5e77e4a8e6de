package com.norsario.convenientbanner.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the banner's page transformers. Each page is first put back to its plain state (no
 * rotation or scale, hidden when wholly off screen) and then handed to onTransform. A transformer
 * that draws its pages in place returns false from isPagingEnabled, and the pager's own sideways
 * offset is cancelled for it.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	/**
	 * @param position the page's offset from the centre in pages: 0 shown, -1 one page to the
	 *                 left, 1 one page to the right
	 */
	protected abstract void onTransform(View view, float position);

	/** Whether the pages keep sliding sideways as the pager moves them. */
	protected boolean isPagingEnabled() {
		return false;
	}

	@Override
	public void transformPage(View page, float position) {
		onPreTransform(page, position);
		onTransform(page, position);
	}

	protected void onPreTransform(View page, float position) {
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setPivotX(0);
		page.setPivotY(0);
		page.setTranslationY(0);
		page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
		page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
	}
}
