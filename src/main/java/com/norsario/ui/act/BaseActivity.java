package com.norsario.ui.act;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;

/**
 * Base of the app's screens. showDialog(1) shows the progress dialog that makeProgressDialog
 * builds; screens that need another text override makeProgressDialog.
 */
public class BaseActivity extends FragmentActivity {

	/** The id under which showDialog/removeDialog handle the progress dialog. */
	private static final int PROGRESS_DIALOG_ID = 1;

	/**
	 * Set when a voice keyword opened another module, so onDestroy leaves the playback running.
	 */
	protected boolean otherModel = false;

	/**
	 * Activity.onCreateDialog(int, Bundle) lands here, so subclasses that override only the
	 * two-argument form still get the progress dialog through their default branch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == PROGRESS_DIALOG_ID) {
			return makeProgressDialog();
		}
		return super.onCreateDialog(id);
	}

	/** A borderless dialog with the loading text; the back key closes it. */
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		((TextView) view.findViewById(R.id.dialog_text)).setText(R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}
}
