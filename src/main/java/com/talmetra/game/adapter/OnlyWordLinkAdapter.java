package com.talmetra.game.adapter;

import android.content.Context;

import com.talmetra.game.model.LinkModel;

import java.util.List;

/**
 * The cards of the fixed-word link game: the same cards as WordLinkAdapter.
 */
public class OnlyWordLinkAdapter extends WordLinkAdapter {

	public OnlyWordLinkAdapter(Context context, List<LinkModel> list) {
		super(context, list);
	}
}
