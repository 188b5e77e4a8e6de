/*
 * Takes the PoemBody from the hosting PoemActivity's entry and fills the title, the author and the
 * PoemView with the poem text.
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
import com.talmetra.arena.widget.PoemView;

/**
 * First tab of the poem: title, poet, and the poem with pinyin over each character.
 */
public class PoemReadFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.arena_poem_read, container, false);
		PoemBody poem = ((PoemActivity) getActivity()).getmPoemEntry().getmPoemBody();
		// A null body leaves the layout as inflated. The cast requires a PoemActivity host.
		if (poem != null) {
			((TextView) root.findViewById(R.id.poemTitle)).setText(poem.getTitle());
			((TextView) root.findViewById(R.id.poemAuthor)).setText(poem.getAuthor());
			((PoemView) root.findViewById(R.id.poemView)).setText(poem.getContent());
		}
		return root;
	}
}
