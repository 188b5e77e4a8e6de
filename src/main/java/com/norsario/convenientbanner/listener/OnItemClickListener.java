/*
 * Callback that receives the position of a clicked item.
 */
package com.norsario.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
