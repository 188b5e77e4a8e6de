/*
 * Base for fragments hosted by BaseFragmentActivity; supplies an empty description-click hook.
 */
package com.norsario.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragmentActivityFragment extends Fragment {

    public void onDescClick(){

    }
}
