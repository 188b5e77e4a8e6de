/*
 * Builds the recommendation tab shown inside Main: an auto-rotating ad banner, a grid of nine
 * module shortcuts and a two-column list of videos. onCreateView inflates the layout and wires the
 * grid. It then fires three independent asynchronous requests: one fills the banner, one fills the
 * video list, and the third only writes the book reply to the log. A grid tap runs ItemClick, then
 * startActivityByIndex. That method either hands off to Main or records a LearnHistory entry in
 * Main's history manager and opens the chosen screen. Tapping a video opens the player with that
 * item's url.
 */
package com.norsario.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsario.convenientbanner.ConvenientBanner;
import com.norsario.convenientbanner.ImageHolderView;
import com.norsario.convenientbanner.holder.CBViewHolderCreator;
import com.norsario.scanner.act.ZuoWenUI;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.ui.act.ActExt365;
import com.norsario.ui.act.ActGxBook;
import com.norsario.ui.act.BVideoActivity;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.TrainVideo;
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.ui.act.ZaoJiaoActivity;
import com.norsario.ui.data.BD;
import com.norsario.ui.data.ErrorCode;
import com.norsario.ui.util.JsonFormat;
import com.norsario.xueban.R;
import com.norsario.xueban.act.MicVideoList;
import com.norsario.xueban.db.LearnHistory;
import com.norsario.xueban.shop.BaseTools;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecommendFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "RecommendFragment";
	private static final int ID = 4;
	/**
	 * Prefix added to the history title of the junior and senior grid entries, so position 2 is
	 * logged as "教学视频-初中" rather than just "初中".
	 */
	public static final String VIDEO = "教学视频-";
	public static final String SOUTI_URL = "http://d.learnhub.example/iphone/res/XB/otherVideo/";

	private GridView mGridView;
	private int count = 0;
	/**
	 * Hosting activity cast to Main in onCreateView; it is the Context for the player intents
	 * built in NewsAdapter and vClick.
	 */
	private Main cx;

	private ConvenientBanner mConvenientBanner;
	private RecyclerView newsListView;
	private ArrayList<BD> bds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the fragment to live in Main; any other host throws ClassCastException
		// here.
		cx = (Main) getActivity();
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fm_recommend, null);
		mConvenientBanner = (ConvenientBanner) view
				.findViewById(R.id.convenientBanner);
		newsListView = (RecyclerView) view.findViewById(R.id.new_list);
		// Two columns laid out vertically; with nested scrolling off, the RecyclerView does not
		// take part in nested scrolling with a scrolling parent.
		newsListView
				.setLayoutManager(new StaggeredGridLayoutManager(2,
						StaggeredGridLayoutManager.VERTICAL));
		newsListView.setHasFixedSize(true);
		newsListView.setNestedScrollingEnabled(false);
		// The three loads below are asynchronous and return at once. Their callbacks use
		// mConvenientBanner and newsListView, which are assigned above, so both views exist before
		// any reply arrives.
		setupViews(view);
		loadAd();
		loadAllNews();
		loadBook();
		return view;
	}

	/**
	 * Fetches a plain-text file whose body adHandler turns into banner pages.
	 */
	private void loadAd() {
		BaseHttp.client().get(
				"http://d.learnhub.example/ilesson-service/banner/share_edu/share_edu_ad.txt",
				adHandler);
	}

	AsyncHttpResponseHandler adHandler = new AsyncHttpResponseHandler() {
		public void onStart() {
			super.onStart();
		}

		public void onFinish() {
			super.onFinish();
		}

		// The body is split on '|', and each piece becomes one banner page; for example
		// "a.jpg|b.jpg|c.jpg" gives three pages. The pipe is escaped because split takes a regex,
		// and a bare "|" would match the empty string. The getActivity() check matters because
		// showAd reads the window width from the activity, which is null once the fragment is
		// detached.
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && content != null && !"".equals(content)
					&& getActivity() != null) {
				String[] arr = content.split("\\|");
				// Arrays.asList gives a fixed-size list backed by arr, which is enough since the
				// banner only reads it.
				List<String> list = Arrays.asList(arr);
				showAd(list);
			}
			super.onSuccess(statusCode, headers, content);
		}

		public void onFailure(Throwable error) {
			super.onFailure(error);
		}
	};

	/**
	 * The first indicator drawable marks the current page and the second the others; the cube
	 * transformer animates page changes.
	 */
	private void showAd(List<String> list) {
		mConvenientBanner
				.setPages(
						new CBViewHolderCreator<ImageHolderView>() {
							@Override
							public ImageHolderView createHolder() {
								return new ImageHolderView();
							}
						}, list)
				.setPageIndicator(
						new int[] { R.drawable.indicator_foc,
								R.drawable.indicator })
				.setPageTransformer(ConvenientBanner.Transformer.CubeOutTransformer);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Banner height is 26% of screen width, truncated to an int: a 1080 px wide screen gives
		// 1080 × 0.26 = 280.8, so 280 px.
		int width = BaseTools.getWindowsWidth(getActivity());
		layoutParams.width = width;
		layoutParams.height = (int) (width * 0.26);
		mConvenientBanner.setLayoutParams(layoutParams);
		// Pages advance automatically every 5000 ms.
		mConvenientBanner.startTurning(5000);
	}

	// 当前模块名称
	private String mTitle[] = { "同步教材", "小学", "初中", "高中", "习题精讲", "同步作文",
			"国学书院",
			"学前早教", "智慧美文" };

	// 选项对应的 名称中的图标
	private int[] img = { R.drawable.icon_new_bubian, R.drawable.recommend2,
			R.drawable.recommend3, R.drawable.recommend4,
			R.drawable.icon_new_jingjiang, R.drawable.main_item_modify_zuowen,
			R.drawable.guoxue,
			R.drawable.recommend01, R.drawable.main_item_modify_meiwen, };

	// 构建点击按钮
	private void setupViews(View view) {
		mGridView = (GridView) view.findViewById(R.id.grid_zhushou);
		// GridAdapter gets the parallel mTitle and img arrays. Grid position equals array index,
		// which is the index startActivityByIndex switches on, so reordering either array means
		// updating that switch too.
		mGridView.setAdapter(new GridAdapter(getActivity(), mTitle, img));

		mGridView.setOnItemClickListener(new ItemClick());
		// A transparent ColorDrawable replaces the default selector, so a tapped cell shows no
		// highlight.
		mGridView.setSelector(new ColorDrawable(0));

		newsListView = (RecyclerView) view.findViewById(R.id.new_list);
	}

	public void loadBook() {
        // POSTs page 0 with 30 rows and a 3000 ms connect timeout. The reply is only logged in
        // onSuccess, and errors are ignored.
        RequestParams params = new RequestParams("https://m.bookshelf.example/m/tbook/loadOfficalTeacherMyselfBooks");
		params.addBodyParameter("page", "0");
		params.addBodyParameter("rows", "30");
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		params.setConnectTimeout(3000);
        Log.d(TAG, "loadBook: url="+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d(TAG, "onSuccess: result="+result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d(TAG, "onCancelled: ");
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "onFinished: ");
            }
        });
        // post returns without waiting, so this line logs before any of the callbacks above run.
        Log.d(TAG, "loadBook: 55555555");
	}

	private void loadAllNews() {
		// POSTs action=video. JsonFormat wraps the reply in an ErrorCode whose data is a list of
		// maps, and each map is read by NewsAdapter through the keys "image", "name" and "url".
		RequestParams params = new RequestParams("http://api.learnhub.example:8080/location/res");
		params.addBodyParameter("action", "video");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ErrorCode<List<HashMap<String, String>>> resultdata = JsonFormat
						.formatStringListMap(result);
				// Only code 0 attaches the adapter; any other code, an error or a cancel leaves
				// the list without items.
				if (resultdata.getCode() == 0) {
					newsListView
							.setAdapter(new NewsAdapter(resultdata.getData()));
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

	@Override
	public void onClick(View v) {

	}

	// 点击事件
	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Main activity = (Main) getActivity();
			// getClass() here is the inner class, so the widget's CURRENT_CLASS becomes the name
			// of RecommendFragment$ItemClick.
			IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
			startActivityByIndex(position, false);
		}
	}

	// 根据不同的点击事件 跳转到不同的activity
	private void startActivityByIndex(int index, boolean speek) {
		// History time is taken before the switch, and url starts as the plain title unless a case
		// below replaces it.
		Main act = (Main) getActivity();
		Intent intent = new Intent();
		intent.putExtra("index", index);
		intent.putExtra("type_title", mTitle[index]);
		long time = System.currentTimeMillis();
		String url = mTitle[index];
		// All nine grid positions 0–8 have a case, so default is not reached from the grid. Index
		// 0 hands off to Main.startBookMenu and returns, skipping both the history entry and
		// startActivity.
		switch (index) {
		case 0:// 同步教材
			act.startBookMenu();
			return;
		case 6:// 国学书院
			intent.setClass(getActivity(), ActGxBook.class);
			break;
		case 7:// 学前早教
			intent.setClass(getActivity(), ZaoJiaoActivity.class);
			break;
		case 8:
			intent.setClass(getActivity(), ActExt365.class);
			break;
		case 3:// 高中同步
			// Example: position 3 opens BVideoActivity with grade "senior" and is logged as
			// "教学视频-高中". Position 2 does the same with "junior".
			intent.setClass(getActivity(), BVideoActivity.class);
			intent.putExtra("grade", "senior");
			url = VIDEO + mTitle[index];
			break;
		case 2:// 初中同步
			intent.setClass(getActivity(), BVideoActivity.class);
			intent.putExtra("grade", "junior");
			url = VIDEO + mTitle[index];
			break;
		case 5:// 同步写作
			intent.setClass(getActivity(), ZuoWenUI.class);
			break;
		case 1:// 小学同步
			intent.setClass(getActivity(), MicVideoList.class);
			intent.putExtra("res_type", 1);
			break;
		case 4:// 习题精讲
			intent.setClass(getActivity(), TrainVideo.class);
			break;
		default:
			break;
		}
		// The entry is recorded in Main's history manager before the activity starts.
		act.mHistoryManager.addHistory(new LearnHistory(time, url));
		startActivity(intent);
	}

	/**
	 * Caches the cover image and title views of one video card so binding does not repeat the
	 * lookups.
	 */
	static class NewsViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView name;

		public NewsViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			name = (TextView) itemView.findViewById(com.talmetra.diandu.R.id.name);
		}
	}

	/**
	 * Holds the parsed list by reference; getItemCount and binding both read it directly.
	 */
	class NewsAdapter extends RecyclerView.Adapter {
		private List<HashMap<String, String>> list;

		public NewsAdapter(List<HashMap<String, String>> list) {
			this.list = list;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new NewsViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.main_new_list_item, null));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			// item is final so the click listener below can read its url after binding returns.
			final HashMap<String, String> item = list.get(position);
			NewsViewHolder h = (NewsViewHolder) holder;
			// Glide loads the item's "image" address into the card, tied to the fragment's
			// context.
			Glide.with(getContext()).load(item.get("image")).into(h.img);
			h.name.setText(item.get("name"));
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the player in portrait, marked free, with an empty video name and the
					// item's "url".
					Intent intent = new Intent(cx, VideoPayerActivity.class);
					intent.putExtra("land", false);
					intent.putExtra("url", item.get("url"));
					intent.putExtra("free", true);
					intent.putExtra("videoName", "");
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
	}

	/**
	 * Expects the clicked view's tag to hold the video address as a String; any other tag type
	 * throws ClassCastException. The extras match the ones NewsAdapter sends.
	 */
	View.OnClickListener vClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			Intent intent = new Intent(cx, VideoPayerActivity.class);
			intent.putExtra("land", false);
			intent.putExtra("url", url);
			intent.putExtra("free", true);
			intent.putExtra("videoName", "");
			startActivity(intent);
		}
	};
}
