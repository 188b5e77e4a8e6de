package cm.nate.ilesson.view;

import android.content.Context;

import cm.nate.ilesson.MathPlayer;

import com.norsario.scanner.model.MathPage;

import java.io.File;

/**
 * One page picture of a downloaded maths book (the book folder plus page.getImage()); a vertical
 * swipe goes to the next or previous voice of the page.
 */
public class MathPageImageView extends ZhPageImageView {

	public MathPageImageView(Context context, String path, MathPage page) {
		super(context, new File(path, page.getImage()).getPath());
	}

	@Override
	protected void next() {
		((MathPlayer) getContext()).next();
	}

	@Override
	protected void previous() {
		((MathPlayer) getContext()).previous();
	}
}
