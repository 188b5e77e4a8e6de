package com.norsario.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norsario.xueban.R;

/**
 * The privacy notice Main shows at the first start. Agreeing stores "show_privacy" in the prefs
 * Main reads, so it is not asked again; refusing leaves the app.
 */
public class PrivacyDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.privacy_title)
				.setMessage(R.string.privacy_text)
				.setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().getSharedPreferences(getActivity().getPackageName(),
								Context.MODE_PRIVATE).edit().putBoolean("show_privacy", true).commit();
						dismiss();
					}
				})
				.setNegativeButton(R.string.privacy_refuse, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						getActivity().finish();
					}
				}).create();
	}
}
