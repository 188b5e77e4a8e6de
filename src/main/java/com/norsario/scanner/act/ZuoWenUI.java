/*
 * Shows a list of items fetched as JSON from a fixed server endpoint and opens a video player for
 * the tapped item. onCreate sets the title from the "type_title" extra, wires the back button and
 * the list click, then calls loadData. The shared handler shows a managed progress dialog when the
 * request starts, parses the response into datas, and only then attaches the adapter. The adapter
 * and the click listener both index datas by position, so neither runs until a successful load has
 * filled it.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.ZuoWen;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.R;

import java.util.ArrayList;

import org.apache.http.Header;

public class ZuoWenUI extends Activity {

	private ListView list;
	
	/**
	 * Null until a response parses. The adapter is attached only when this is non-null, so
	 * getCount and the click listener never see it null.
	 */
	private ArrayList<ZuoWen> datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talmetra.diandu.R.layout.act_zuowen);
		
		TextView tv = (TextView) findViewById(R.id.train_tittle);
		String title = getIntent().getStringExtra("type_title");
		// A missing or empty extra keeps whatever text the layout gives the title view.
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		}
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
				ZuoWen zw = datas.get(position);
				Intent intent = new Intent(ZuoWenUI.this, VideoPayerActivity.class);
				// The item's url is treated as a path and appended to a fixed host prefix. From
				// this screen "has_excise" is always true.
				intent.putExtra("url", "http://d.kidsapp.example" + zw.getUrl());
				intent.putExtra("has_excise", true);
				startActivity(intent);
			}
		});
		loadData();
	}
	
	/**
	 * Id that the handler passes to showDialog and removeDialog; onCreateDialog maps it to
	 * makeProgressDialog.
	 */
	public static final int DIALOG_PROGRESS = 1;
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        // The activity calls this the first time showDialog is used with an id, and again after
        // removeDialog has discarded the cached dialog. Any other id falls through to the default.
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

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
        TextView tv = (TextView) layout.findViewById(com.talmetra.diandu.R.id.dialog_text);
        tv.setText(com.talmetra.arena.R.string.shop_get_data);

        dialog.setContentView(layout);
        // Not cancelable, so the back key cannot close it; only removeDialog in the handler takes
        // it down.
        dialog.setCancelable(false);

        return dialog;

    }
	
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item, null);
				holder.icon = (ImageView) convertView.findViewById(com.talmetra.game.R.id.icon);
				holder.grade = (TextView) convertView.findViewById(com.talmetra.diandu.R.id.name);
				holder.tittle = (TextView) convertView.findViewById(R.id.model);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ZuoWen zw = datas.get(position);
			holder.icon.setImageResource(R.drawable.menu_en_02);
			holder.tittle.setText(zw.getName());
			// The description goes into the view held as grade and the name into tittle. Every row
			// uses the same fixed icon.
			holder.grade.setText(zw.getDescription());
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// getItem and getItemId carry no data; the list click listener reads datas by position
			// directly.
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
	
	private void loadData() {
		// Asynchronous GET; every outcome arrives through handler's callbacks, which bracket the
		// request with the progress dialog.
		BaseHttp.client().get("http://www.kidsapp.example:8080/edu-service/ZuoWenServlet", handler);
	}
	
	class ViewHolder {
		private ImageView icon;
		private TextView grade;
		private TextView tittle;
	}
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		
		public void onStart() {
			showDialog(DIALOG_PROGRESS);
			super.onStart();
		}
		
		public void onFinish() {
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 with a non-empty body is parsed. Any other success response shows the
			// failure toast and leaves the list as it was.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				try {
					datas = new Gson().fromJson(content, new TypeToken<ArrayList<ZuoWen>>(){}.getType());
				} catch (JsonParseException e) {
					// On malformed JSON, datas keeps its previous value, which is null on the
					// first load, so the check below skips attaching the adapter.
					Tools.showToastShort(ZuoWenUI.this, "加载失败！");
				}
				if (datas != null) {
					list.setAdapter(adapter);
				}
			}
			else {
				Tools.showToastShort(ZuoWenUI.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		
		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			Tools.showToastShort(ZuoWenUI.this, "加载失败！");
			super.onFailure(error);
		}
	};
}
