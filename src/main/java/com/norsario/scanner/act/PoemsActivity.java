/*
 * Lists poems fetched from the server and opens a detail screen for the tapped one. onCreate wires
 * the back button and the item click, then loadData sends a single GET request. The response
 * handler shows a progress dialog on start and removes it on finish or failure. It parses the JSON
 * body into a Poem, and only when the error code is 0 does it store the rows and attach the
 * adapter. datas stays null until then, so the adapter never reads a null list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talmetra.arena.PoemActivity;
import com.norsario.scanner.model.Poem;
import com.norsario.scanner.model.PoemContent;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 古诗列表
 */
public class PoemsActivity extends Activity {

	public static final int DIALOG_PROGRESS = 1;
	/**
	 * Null until a successful load; the adapter is attached only after this is set.
	 */
	private ArrayList<PoemContent> datas;
	private ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talmetra.diandu.R.layout.act_zuowen);

		((TextView) findViewById(R.id.train_tittle)).setText("唐诗三百首");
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
				// Rows are read straight from datas, because the adapter's getItem returns null
				// and getItemId returns 0.
				PoemContent p = datas.get(position);
				Intent intent = new Intent(PoemsActivity.this, PoemActivity.class);
				intent.putExtra("id", p.getId());
				startActivity(intent);
			}
		});
		loadData();
	}
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item, null);
				holder.icon = (ImageView) convertView.findViewById(com.talmetra.game.R.id.icon);
				holder.grade = (TextView) convertView.findViewById(com.talmetra.diandu.R.id.name);
				holder.tittle = (TextView) convertView.findViewById(R.id.model);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every row uses the same icon; only the title and author change.
			holder.icon.setImageResource(R.drawable.menu_zh_15);
			PoemContent pc = (PoemContent) datas.get(position);
			holder.tittle.setText(pc.getTitle());
			holder.grade.setText(pc.getAuthor());
			return convertView;
		}
		
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}
	};

	class ViewHolder {	// 保存部件的类
		private ImageView icon;
		private TextView tittle, grade;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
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
		View v = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView tv = (TextView) v.findViewById(com.talmetra.diandu.R.id.dialog_text);
		tv.setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(v);
		// The dialog cannot be cancelled, so it stays until onFinish or onFailure removes it.
		dialog.setCancelable(false); // 不让取消
		return dialog;
	}
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
		@Override
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		}
		@Override
		public void onFinish() {
			// removeDialog drops the cached dialog, so the next showDialog builds a fresh one.
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status or an empty body is treated as a load failure.
			if(statusCode == 200 && content != null && !"".equals(content)){
				Gson gson = new Gson();
				Poem p;
				try {
					// Malformed JSON becomes null and produces the same failure toast.
					p = gson.fromJson(content, Poem.class);
				} catch (JsonParseException e) {
					p = null;
				}
				if(p != null && p.getErrorCode() == 0){
					datas = p.getRows();
					// A null rows list leaves the list without an adapter and shows no toast.
					if(datas != null)
						list.setAdapter(adapter);
				}else{
					Tools.showToastShort(PoemsActivity.this, "加载失败！");
				}
			}else{
				Tools.showToastShort(PoemsActivity.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		@Override
		public void onFailure(Throwable error) {
			// The dialog is removed here as well as in onFinish.
			removeDialog(DIALOG_PROGRESS);
			Tools.showToastShort(PoemsActivity.this, "加载失败！");
			super.onFailure(error);
		}
	};
	private void loadData(){
		// Requests one page of up to 1000 poems; rows beyond that are not fetched.
		BaseHttp.client().get("http://www.app-server.example:8080/ContentManager/poem/loadPoemList.do?pageNo=1&pageSize=1000", handler);
	}

}
