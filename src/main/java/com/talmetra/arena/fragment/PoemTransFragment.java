/*
 * Takes the PoemBody from the PoemActivity host and shows notes and translation in one text view,
 * each under a bracketed heading, with a blank line between them.
 */
package com.talmetra.arena.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetra.arena.PoemActivity;
import com.talmetra.arena.R;
import com.talmetra.arena.module.PoemBody;

/**
 * Second tab of the poem: its notes and its translation.
 */
public class PoemTransFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.arena_poem_text, container, false);
		PoemBody poem = ((PoemActivity) getActivity()).getmPoemEntry().getmPoemBody();
		// With a null body, the text view keeps its inflated content.
		if (poem != null) {
			((TextView) root.findViewById(R.id.poemText)).setText("【注释】\n" + poem.getNotes() + "\n\n【译文】\n"
					+ poem.getTranslation());
		}
		return root;
	}
}
