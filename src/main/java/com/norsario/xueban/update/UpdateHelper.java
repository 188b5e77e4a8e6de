package com.norsario.xueban.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.entity.Update;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * Checks whether a newer release of the app is out. The update servlet lists, per item, when it
 * was last updated (the same list the shop keeps in update.gson); the app's item is "app", its
 * update_info the release note and update_bak the download address. A release newer than this
 * installation opens a dialog; otherwise nothing shows, unless the user asked (a toast then says so).
 */
public class UpdateHelper {

	public static final String UPDATE_URL = "http://api.app.example:8080/service/UpdateServlet";
	public static final String APP_ITEM = "app";

	private final Activity activity;

	public UpdateHelper(Activity activity) {
		this.activity = activity;
	}

	/** manual: the user asked, so "up to date" and failures are told too. */
	public void checkForUpdates(final boolean manual) {
		BaseHttp.client().get(UPDATE_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Update release = null;
				try {
					release = findApp(content);
				} catch (JsonParseException e) {
					e.printStackTrace();
					if (manual) {
						toast("检查更新失败");
					}
					return;
				}
				if (release != null && isNewer(release)) {
					showDialog(release);
				} else if (manual) {
					toast("已是最新版本");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (manual) {
					toast("检查更新失败，请检查网络");
				}
			}
		});
	}

	private Update findApp(String content) {
		ArrayList<Update> updates = new Gson().fromJson(content,
				new TypeToken<ArrayList<Update>>() {
				}.getType());
		if (updates != null) {
			for (Update u : updates) {
				if (APP_ITEM.equals(u.getUpdate_item()) && u.getUpdate_datetime() != null) {
					return u;
				}
			}
		}
		return null;
	}

	/** Released after this installation was installed or last updated. */
	private boolean isNewer(Update release) {
		try {
			long installed = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
			return release.getUpdate_datetime().getTime() > installed;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showDialog(final Update release) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本")
				.setMessage(release.getUpdate_info())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!TextUtils.isEmpty(release.getUpdate_bak())) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(release.getUpdate_bak())));
						}
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void toast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
