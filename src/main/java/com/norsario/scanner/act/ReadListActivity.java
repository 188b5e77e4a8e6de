/*
 * Shows a list of readers fetched as JSON from a servlet and opens ReaderVoice for the tapped
 * reader. loadData empties datas and starts the request, and onSuccess parses the array. sortData
 * then drops readers whose names contain 中文 or 儿歌, orders the rest by grade and only then attaches
 * the adapter. Thumbnails load through a Volley ImageLoader whose queue is stopped in onDestroy.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.ReadList;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class ReadListActivity extends Activity {

	public static final int DIALOG_PROGRESS = 1;
	private List<ReadList> datas;
	private ListView list;
	
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talmetra.diandu.R.layout.act_zuowen);
		// One request queue and one bitmap cache serve every thumbnail in the list.
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		TextView tv = (TextView) findViewById(R.id.train_tittle);
		String title = getIntent().getStringExtra("type_title");
		// The layout's default title stays unless the intent supplies a non-empty one.
		if(!TextUtils.isEmpty(title)){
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
				// position indexes datas directly, which holds the same filtered, sorted readers
				// the adapter shows.
				ReadList zw = datas.get(position);	
				Intent intent = new Intent(ReadListActivity.this, ReaderVoice.class);
				// Concatenating with an empty string passes the reader id as a String extra.
				intent.putExtra("id", "" + zw.getReader_id());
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
				convertView = getLayoutInflater().inflate(R.layout.gramar_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
				holder.tittle = (TextView) convertView.findViewById(com.talmetra.arena.R.id.title);
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ReadList zw = datas.get(position);
			// The listener shows icon_mt until the bitmap arrives and the platform ic_delete icon
			// if the request fails; a recycled row gets a new listener bound to its own ImageView.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, R.drawable.icon_mt, android.R.drawable.ic_delete);
			// Image paths from the server are appended to this host, and 150 by 150 caps the
			// decoded width and height.
			mImageLoader.get("http://203.0.113.10/service"+ zw.getReader_image_url(), listener, 150, 150);
			holder.tittle.setText(zw.getReader_name());
			return convertView;
			
		}
		
		@Override
		public long getItemId(int position) {
			return 0 ;
		
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		
		}
		
		@Override
		public int getCount() {
			// datas is created in loadData before the request, and the adapter is attached only
			// after sortData has filled it.
			return  datas.size();
		}
	};

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// An empty body counts as a failure. A JsonParseException shows the failure toast and
			// leaves data null, so sortData never runs and the list gets no adapter;
			// super.onSuccess is called on every path.
			if (statusCode ==200&& content!=null&&!"".equals(content)) {
				ArrayList<ReadList> data = null;
				try {
					data = new Gson().fromJson(content, new TypeToken<ArrayList<ReadList>>() {}.getType());
				} catch (JsonParseException e) {
					Tools.showToastShort(ReadListActivity.this, "加载失败！");
				}
				if (data != null) {
					sortData(data);
				}
			}else{
				Tools.showToastShort(ReadListActivity.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		
		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			Tools.showToastShort(ReadListActivity.this, "加载失败！");
			super.onFailure(error);
		}
		
	};

	@Override
	protected Dialog onCreateDialog(int id , Bundle args) {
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
	
	//loading dialog
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog,
				null);
		TextView dialog_message = ((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text));
		dialog_message.setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		// Cancelable, so the back key dismisses the dialog without cancelling the request.
		dialog.setCancelable(true);
		return dialog;
	}

	private void loadData() {
		// A new list for each load, so sortData appends to an empty list.
		datas = new ArrayList<ReadList>();
		BaseHttp.client().get("http://api.example:8080/service/ReaderVoiceServlet?reader_query_method=5", handler);
	}

	private void sortData(ArrayList<ReadList> data){
		// Names are trimmed before the contains checks, and matching readers are dropped rather
		// than shown.
		for (ReadList reader : data) {
			if (!reader.getReader_name().trim().contains("中文") 
					&& !reader.getReader_name().trim().contains("儿歌")){
				datas.add(reader);
			}
		}
		// Collections.sort is stable, so readers with equal grade_id keep the server's order;
		// grades 3, 1, 3 become 1, 3, 3.
		Collections.sort(datas, new Comparator<ReadList>() {
			
			@Override
			public int compare(ReadList o1, ReadList o2) {
				// Compares grades with explicit tests rather than subtraction, which avoids the
				// int overflow a difference could hit.
				return o1.getGrade_id() > o2.getGrade_id() ? 1 : (o1.getGrade_id() < o2.getGrade_id() ? -1 : 0);
			}
		});
		list.setAdapter(adapter);
		
	}
	
	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue halts pending thumbnail requests once the screen is destroyed.
			mQueue.stop();
		}
		super.onDestroy();
	}

	class ViewHolder{
		private ImageView icon;
		private TextView tittle;
	}
 
}
