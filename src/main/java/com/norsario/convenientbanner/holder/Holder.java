/*
 * Builds a page view once through createView, then fills it for each item through UpdateUI.
 */
package com.norsario.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    public View createView(Context context);
    public void UpdateUI(Context context,int position,T data);

}
