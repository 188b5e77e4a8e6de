/*
 * Fills the shared text layout with the author's name, a blank line and the author's life, taken
 * from the hosting PoemActivity's entry.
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
import com.talmetra.arena.module.PoemAuthor;

/**
 * Third tab of the poem: the poet's name and life.
 */
public class PoemAuthorAboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.arena_poem_text, container, false);
		PoemAuthor author = ((PoemActivity) getActivity()).getmPoemEntry().getmPoemAuthor();
		// With no author, the view stays as inflated. The host must be a PoemActivity with a
		// non-null entry.
		if (author != null) {
			((TextView) root.findViewById(R.id.poemText)).setText(author.getName() + "\n\n" + author.getResume());
		}
		return root;
	}
}
