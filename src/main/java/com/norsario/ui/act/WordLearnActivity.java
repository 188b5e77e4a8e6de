/*
 * Lists the menu entries of one book and opens a learning screen for the entry the user taps.
 * onCreate reads the book name, book id and res_type from the launching intent. initData then
 * posts the id to a menu service, filters the reply into datas and only then attaches the shared
 * adapter to the list. On a tap, res_type chooses the target screen, and a URL built from the
 * entry's book id and menu index goes along as an extra.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.act.EnListen;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.WordMenuData;
import com.norsario.xueban.entity.WordResBase;

import java.util.ArrayList;
import java.util.List;

import net.talmetra.wordlearn.FlashWordMainActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WordLearnActivity extends BaseActivity {

	/**
	 * Intent extra keys that a caller uses to pass the book title and id.
	 */
	public static final String BOOK_NAME = "book_name";
	public static final String BOOK_ID = "book_id";
	private static final String TAG = "WordLearnActivity";
	private ListView listView;
	private List<WordMenuData> datas;
	/**
	 * res_type from the intent, or -1 when absent. On a tap, 3 and 8 choose the target screen.
	 */
	private int resType = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_word_menu);
		findViewById(com.talmetra.diandu.R.id.content_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView textView= (TextView) findViewById(com.talmetra.arena.R.id.title);
		String bookName = getIntent().getStringExtra(BOOK_NAME);
		if (!TextUtils.isEmpty(bookName)) {
			textView.setText(bookName);
		}
		listView = (ListView) findViewById(R.id.listview);
		int bookId = getIntent().getIntExtra(BOOK_ID,-1);
		resType = getIntent().getIntExtra("res_type",-1);
		initData(bookId);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows match datas one-to-one, so the tapped position indexes it directly.
				WordMenuData item = datas.get(position);
				Intent intent = new Intent();

				int catagory = item.getMenuIndex();
				int bookId = item.getBookId();
				// res_type 3 opens EnListen. res_type 8 opens FlashWordMainActivity with the book
				// id and menu index as extras.
				if (resType == 3) {
					intent.setClass(WordLearnActivity.this,EnListen.class);
				} else if (resType == 8) {
					intent.putExtra("id",bookId);
					intent.putExtra("index", catagory);
					intent.setClass(WordLearnActivity.this, FlashWordMainActivity.class);
				}
				// Every tap passes a URL whose query holds the book id and menu index. For
				// example, book 12 with index 3 gives id=12&cp=3&tp=1.
				intent.putExtra("url", "http://d.learning-host.example/s/e?id=" + bookId + "&cp=" + catagory + "&tp=1");
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
			}
		});
	}

	private void initData(int id) {
		datas = new ArrayList<>();
		org.xutils.http.RequestParams params= new RequestParams("http://api.learning-host.example:8080/data-manager/BookMenuServlet");
		// The service takes the book id as bid and the action q. A missing id is sent as -1.
		params.addBodyParameter("bid",id+"");
		params.addBodyParameter("action","q");
		Log.d(TAG, "loadBook: url=" + params.toString());
		// Any exception while parsing is only printed. The list
		// then stays without an adapter.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					Log.d(TAG, "onSuccess: "+result);
					Gson gson=new Gson();
					WordResBase info = gson.fromJson(result, WordResBase.class);
					if (info != null && info.getErrorCode() == 0) {
						List<WordMenuData> data = info.getDatas();
						if (data != null && !data.isEmpty()) {
							for (WordMenuData menuData:data) {
								// Only entries that have extras and a non-empty extra_2 are
								// listed.
								if (menuData.getExtras() != null && !TextUtils.isEmpty(menuData.getExtras().getExtra_2())){
									datas.add(menuData);
								}
							}
							if (datas.isEmpty()) {

							}
							// The adapter is attached only after a reply with error code 0 and at
							// least one entry. For any other reply the list is left empty.
							listView.setAdapter(adapter);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * Reads datas directly. getItem and getItemId carry no data, so rows are looked up only by
	 * position.
	 */
	BaseAdapter adapter=new BaseAdapter() {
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.general_list_item, null);
				holder.index = (TextView) convertView
						.findViewById(com.talmetra.diandu.R.id.index);
				holder.tittle = (TextView) convertView
						.findViewById(com.talmetra.diandu.R.id.name);
				holder.grade = (TextView) convertView
						.findViewById(R.id.model);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WordMenuData info = datas.get(position);
			// Shows a 1-based row number, so position 0 displays 1.
			holder.index.setText(position + 1 + "");
			// The title view is hidden, and the entry name goes in the grade view instead.
			holder.tittle.setVisibility(View.GONE);
			holder.grade.setText(info.getName());
			return convertView;
		}
	};
	class ViewHolder{
		private TextView index,tittle,grade;
	}
}
