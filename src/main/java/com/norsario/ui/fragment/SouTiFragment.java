/*
 * Lists the videos found under one path passed through newInstance's arguments. onCreateView finds
 * the ListView and calls loadData, which GETs a JSON file at a fixed base plus that path. handler
 * parses the reply with Gson into SouTiPase, appends the pages to the hosting SouTiActivity's
 * allDatas and, if any pages arrived, attaches adapter. adapter builds one numbered row per
 * SouTiContent, and tapping a row opens PlayerActivity in landscape with that video's full
 * address.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.ui.act.SouTiActivity;
import com.norsario.ui.data.SouTiContent;
import com.norsario.ui.data.SouTiPase;
import com.norsario.xueban.R;
import com.norsario.xueban.video.PlayerActivity;

import java.util.List;

import org.apache.http.Header;

public class SouTiFragment extends Fragment {
	public static final String PATH = "path";
	private ListView listView;

	/**
	 * The path is stored under PATH, and loadData reads it back. A fragment created without these
	 * arguments gets null from getArguments() there and throws NullPointerException.
	 */
	public static SouTiFragment newInstance(String msg) {
		Bundle bundle = new Bundle();
		bundle.putString(PATH, msg);
		SouTiFragment fragment = new SouTiFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_souti, null);
		listView = (ListView) view.findViewById(R.id.listview);
		// adapter.getView inflates every row with this saved inflater.
		this.inflater = inflater;
		loadData();
		return view;
	}

	private static final int DIALOG_LONDING = 1;

	/**
	 * Set by each successful reply; adapter reads it, and adapter is attached only after the
	 * assignment.
	 */
	private List<SouTiContent> datas;

	private void loadData() {
		String path = getArguments().getString(PATH);
		BaseHttp.client().get("http://d.learnhub.example/iphone/res/XB/" + path, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			super.onStart();
		}

		public void onFinish() {
			super.onFinish();
		}

		// A non-200 status, an empty body or a reply after the fragment left its activity leaves
		// both the list and allDatas unchanged.
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && content != null && !"".equals(content) && getActivity() != null) {
				Gson gson = new Gson();
				// Gson throws JsonSyntaxException on malformed JSON, and that exception is not
				// caught here.
				SouTiPase info = gson.fromJson(content, SouTiPase.class);
				datas = info.getPages();
				SouTiActivity act = (SouTiActivity) getActivity();
				// The host must be a SouTiActivity. addAll appends rather than replaces, so each
				// reply adds to what the activity already holds.
				act.allDatas.addAll(datas);
				if (!datas.isEmpty())
					listView.setAdapter(adapter);
			}
			super.onSuccess(statusCode, headers, content);
		}

		public void onFailure(Throwable error) {
			super.onFailure(error);
		}
	};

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row gets the same fixed icon; only the title text and click target depend on
			// position.
			View view = inflater.inflate(R.layout.ppt_menu, null);
			ImageView icon = (ImageView) view.findViewById(com.talmetra.game.R.id.icon);
			TextView grade = (TextView) view.findViewById(com.talmetra.diandu.R.id.name);

			icon.setImageResource(R.drawable.menu_en_02);

			SouTiContent c = datas.get(position);
			// Every voices list needs at least two entries, or the index lookups throw. Example:
			// ["…", "三角形面积", "a.mp4"] at position 0 gives the title "1. 三角形面积" and the url
			// "a.mp4".
			List<String> imgs = c.getVoices();
			// the second-to-last entry is the title, the last one the video file
			final String name = "" + (position + 1) + ". "
					+ imgs.get((imgs.size() - 2));
			final String url = imgs.get((imgs.size() - 1));
			grade.setText(name);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PlayerActivity.class);
					// Opens the player in landscape. The file name is joined to the same base as
					// RecommendFragment.SOUTI_URL, and the numbered title is passed as the video
					// name.
					intent.putExtra("land", true);
					intent.putExtra("url", "http://d.learnhub.example/iphone/res/XB/otherVideo/" + url);
					intent.putExtra("videoName", name);
					startActivity(intent);
				}
			});
			return view;
		}
	};
}
