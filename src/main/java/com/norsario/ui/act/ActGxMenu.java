/*
 * Lists the entries of one book, fetched by the book id in the starting intent, and opens a player
 * for the entry the user taps or names by voice. onCreate reads book_name before setupView puts it
 * in the title, then posts the menu request; the handler parses the reply into GxMenu items and
 * loadSucess replaces the shared datas list that the adapter and the voice matcher both read.
 * Recording state is the visibility of record_layout, toggled by start_record together with the
 * recognizer.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.GxMenu;
import com.norsario.ui.data.ListBack;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class ActGxMenu extends Activity {

	private View record_layout, start_record;
	private IfeyVoiceWidget ifeyBtn;
	private RecordAnimView rav;
	private ArrayList<GxMenu> datas = new ArrayList<GxMenu>();
	private ListView list;
	private String bookName;

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.content_back:
				finish();
				break;
			case com.norsario.xueban.R.id.start_record:
				if (record_layout.getVisibility() == View.VISIBLE) {
					stopRecord();
				} else {
					startRecord();
				}
				break;
			case com.norsario.xueban.R.id.record_layout:
				stopRecord();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norsario.xueban.R.layout.act_gx_menu);
		// Must be read before setupView, which writes it into the title view.
		bookName = getIntent().getStringExtra("book_name");
		setupView();
		ifeyBtn = (IfeyVoiceWidget) findViewById(com.norsario.xueban.R.id.voice);
		record_layout = findViewById(com.norsario.xueban.R.id.record_layout);
		start_record = findViewById(com.norsario.xueban.R.id.start_record);
		rav = (RecordAnimView) this.findViewById(com.norsario.xueban.R.id.record_anim);
		record_layout.setOnClickListener(clicked);
		start_record.setOnClickListener(clicked);
		// A missing book_id extra falls back to 1.
		loadData(getIntent().getIntExtra("book_id", 1));
		initIfey();
	}

	/**
	 * Sends the tapped entry, its position and the whole list, so the player receives every entry
	 * along with the one the user chose.
	 */
	private void goPlay(int position) {
		Intent it = new Intent(this, ActGxPlayer.class);
		it.putExtra("book_name", bookName);
		it.putExtra("menu", datas.get(position));
		it.putExtra("position", position);
		it.putExtra("datas", datas);
		startActivity(it);
		// Hides the overlay so it is gone when the user returns to this screen.
		record_layout.setVisibility(View.GONE);
	}

	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String message) {
				// play the entry whose name best matches the recognized text
				double similar = 0;
				// Stays -1 when no entry scores above zero.
				int index = -1;
				for (int i = 0; i < datas.size(); i++) {
					GxMenu book = datas.get(i);
					double d = Similarity.SimilarDegree(message,
							book.getName());
					// Ties keep the earlier entry; an exact score of 1 stops the scan early.
					if (d > similar) {
						similar = d;
						index = i;
						if (d == 1)
							break;
					}
				}
				if (index >= 0 && index < datas.size()) {
					goPlay(index);
				} else {
					// No entry matched, so listening restarts.
					ifeyBtn.start();
				}
			}

			@Override
			public void onStateChanged(boolean isStart) {
			}
		}, KeyWordUtils.getKeywordArr(), false);
		ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(int volume) {
				// Levels above 7 are capped before reaching the animation, e.g. 9 becomes 7.
				if (volume > 7)
					volume = 7;
				rav.updateProcess(volume);
			}
		});
	}

	private void setupView() {
		TextView title = (TextView) this.findViewById(com.talmetra.arena.R.id.title);
		title.setText(bookName);
		this.findViewById(R.id.content_back).setOnClickListener(clicked);
		list = (ListView) this.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goPlay(position);
			}
		});
	}

	private void startRecord() {
		record_layout.setVisibility(View.VISIBLE);
		ifeyBtn.start();
	}

	private void stopRecord() {
		record_layout.setVisibility(View.GONE);
		ifeyBtn.stop();
	}

	/**
	 * Sends the id as a string form field, e.g. 3 becomes "3", together with type=menu.
	 */
	private void loadData(int id) {
		RequestParams params = new RequestParams();
		params.put("type", "menu");
		params.put("id", "" + id);
		BaseHttp.client().post("http://api.gx-data.example:8080/data-manager/GxServlet", params, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode,
				Header[] headers, String content) {
			// Only a 200 reply with a body is parsed; a nonzero error code leaves the list as it
			// was without any message.
			if (statusCode == 200 && null != content) {
				Gson gson = new Gson();
				Type t = new TypeToken<ListBack<GxMenu>>() {
				}.getType();
				ListBack<GxMenu> back = gson.fromJson(content, t);
				if (back != null) {
					if (back.getErrorCode() == 0) {
						ArrayList<GxMenu> datas = back.getDatas();
						loadSucess(datas);
					}
				}
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			// On network failure a short toast appears and the list stays unchanged.
			Tools.showToastShort(ActGxMenu.this, "加载失败！");
			super.onFailure(error);
		}
	};

	/**
	 * Replaces the list outright, so entries from an earlier response are dropped.
	 */
	public void loadSucess(ArrayList<GxMenu> datas) {
		this.datas = datas;
		adapter.notifyDataSetChanged();
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the cached holder; new rows are inflated and their views looked
			// up once.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						com.norsario.xueban.R.layout.gx_menu_list_item, null);
				holder.index = (TextView) convertView
						.findViewById(R.id.index);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(com.talmetra.game.R.id.time);
				convertView.setTag(holder);
			}
			GxMenu data = datas.get(position);
			// Addition runs before string concatenation, so position 0 shows "1".
			holder.index.setText(position+1+"");
			holder.name.setText(data.getName());
			holder.time.setText(data.getDate());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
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

	/**
	 * Holds a row's child views so getView avoids repeated lookups.
	 */
	class ViewHolder {
		TextView index;
		TextView name;
		TextView time;
	}
}
