/*
 * Shows a list of grammar topic titles fetched from a server as JSON, and opens the chosen topic
 * in GrammarActivity. onCreate wires the back button and the list click handler, then starts a
 * single GET request. The response handler shows a progress dialog while the request runs and
 * parses the body with Gson into a Grammar. When the error code is 0, it stores the rows in datas
 * and attaches the adapter. Both the adapter and the click listener index datas by position, so
 * they rely on a successful load having set it.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.model.Grammar;
import com.norsario.scanner.model.GrammarContent;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.util.ArrayList;

import net.talmetra.grammar.GrammarActivity;

import org.apache.http.Header;

public class GrammarsActivity extends Activity {

	/**
	 * Dialog id used by showDialog and removeDialog, and matched in onCreateDialog.
	 */
	public static final int DIALOG_PROGRESS = 1;

	private ListView list;
	/**
	 * Rows from the last successful response. It stays null until then, and the adapter is
	 * attached only once it is non-null.
	 */
	private ArrayList<GrammarContent> datas;

	/**
	 * Caches the title view of each recycled row, so getView calls findViewById only when it
	 * inflates a new row.
	 */
	class ViewHolder {
		private TextView tittle;
	}

	/**
	 * getItem and getItemId return placeholders; the click listener reads datas directly by
	 * position instead.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and tagged only when no recycled view is offered; otherwise
			// the holder stored in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gramar_item, null);
				holder.tittle = (TextView) convertView.findViewById(com.talmetra.arena.R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GrammarContent item = datas.get(position);
			holder.tittle.setText(item.getgTitle());
			return convertView;
		}
	};
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		};

		public void onFinish() {
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		};

		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status, or a null or empty body, shows the same failure toast as a
			// non-zero error code.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				Grammar grammar = new Gson().fromJson(content, Grammar.class);
				if (grammar.getErrorCode() == 0) {
					datas = grammar.getRows();
					// When the rows are null, no adapter is set, so the list stays empty and no
					// message is shown.
					if (datas != null) {
						list.setAdapter(adapter);
					}
				} else {
					Tools.showToastShort(GrammarsActivity.this, "加载失败！");
				}
			} else {
				Tools.showToastShort(GrammarsActivity.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		};

		// Network errors close the progress dialog here and show the failure toast.
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			Tools.showToastShort(GrammarsActivity.this, "加载失败！");
			super.onFailure(error);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talmetra.diandu.R.layout.act_zuowen);
		TextView title = (TextView) findViewById(R.id.train_tittle);
		title.setText("语法大全");
		findViewById(R.id.video_train_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list_zuowen);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes datas the same way getView does, and the id extra tells
				// GrammarActivity which topic to open.
				GrammarContent gc = datas.get(position);
				Intent intent = new Intent(GrammarsActivity.this, GrammarActivity.class);
				intent.putExtra("id", gc.getId());
				startActivity(intent);
			}
		});
		loadData();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		// A cancelable dialog can be dismissed with back; nothing here stops the request when that
		// happens.
		dialog.setCancelable(true);
		return dialog;
	}

	private void loadData() {
		// Asks for page 1 with a page size of 1000, so the whole list is expected in one response;
		// no further pages are requested.
		BaseHttp.client().get("http://api.tutor.example:8080/IlessonManager/grammer/loadGrammerList.do?pageNo=1&pageSize=1000", handler);
	};
}
