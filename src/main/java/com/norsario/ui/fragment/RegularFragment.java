package com.norsario.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsario.xueban.R;

/**
 * The credit rules ("学分规则"), opened from ScoreFragment's description link: how credits are
 * earned (the kinds ScoreFragment lists) and what ExchangeFragment trades them for.
 */
public class RegularFragment extends BaseFragmentActivityFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.regular_fragment, container, false);
    }
}
