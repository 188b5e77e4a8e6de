/*
 * Shows the notes and the translation of the poem that the host activity holds, under the second
 * tab title.
 */
package net.talmetra.poem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.xueban.R;

import net.talmetra.poem.model.Poetry;

/**
 * Second tab: the notes and the translation of the poem the host activity loaded.
 */
public class PoetryTransFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fillpoetry_read, container, false);
		// The host must be a PoetryActivity, or the cast fails. When it has no poem yet, the
		// inflated layout is returned unchanged.
		Poetry poetry = ((PoetryActivity) getActivity()).getmPoemEntry();
		if (poetry != null) {
			((TextView) root.findViewById(R.id.poemTittle)).setText(PoetryActivity.tabTitle[1]);
			((TextView) root.findViewById(R.id.poemContent)).setText("【注释】\n" + poetry.getNotes()
					+ "\n\n【翻译】\n" + poetry.getTranslation());
		}
		return root;
	}
}
