/*
 * Shows the poem's text and unit name on the reading tab, taking the Poetry object from the host
 * activity once the view exists. onAttach stores the host, onCreateView inflates and binds the two
 * text views, and onViewCreated fills them. If the poem is still null, the text views are not
 * filled.
 */
package net.talmetra.poem;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.xueban.R;

import net.talmetra.poem.model.Poetry;

public class PoetryReadFragment extends Fragment {
	private TextView poemContent, poemTittle ;
	private Poetry mPoemEntry;
	private PoetryActivity mPoemActivity_;//嵌入fragment的activity
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fillpoetry_read, null);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View root) {
		poemContent = (TextView) root.findViewById(com.talmetra.diandu.R.id.poemContent);
		poemTittle = (TextView) root.findViewById(R.id.poemTittle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps this fragment object across configuration changes instead
		// of recreating it.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	void initData() {
		mPoemEntry = mPoemActivity_.getmPoemEntry();
		poemContent.setGravity(Gravity.LEFT);;
		poemContent.setPadding(20, 0, 0, 0);
		if (mPoemEntry != null) {
			poemContent.setText(mPoemEntry.getContent());
			poemTittle.setText(mPoemEntry.getUnitName());
		}
	}
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if any other activity hosts the fragment.
		mPoemActivity_ = (PoetryActivity) activity;
		super.onAttach(activity);
	}
	

}
