package com.talmetra.game.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talmetra.game.R;

/**
 * A dialog that shows only a text (the Chinese of a sentence put right); a tap closes it.
 */
public class ShowOnlyTextDialog {

	public static void showText(Activity activity, String text) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextSize(20);
		tv.setTextColor(0xFF333333);
		tv.setBackgroundColor(0xFFFFFFFF);
		tv.setPadding(40, 40, 40, 40);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(tv);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
