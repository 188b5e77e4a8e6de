/*
 * Fetches the animals that match the name passed in the intent and shows one AnimalFragment per
 * animal in a ViewPager. loadData sends the request. The response handler parses the JSON into a
 * ListBack of Animal, and when the error code is 0 and the list is not empty, loadSucess fills the
 * title, the pages and the intro text and starts the audio. For each selected animal the name clip
 * plays first with index 0, and onFinish then plays the voice clip with index 1; when that clip
 * ends, currentPlayedOnceOver becomes true. Changing page or pausing the activity stops the
 * player.
 */
package com.norsario.ui.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.Animal;
import com.norsario.ui.data.ListBack;
import com.norsario.ui.fragment.AnimalFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.shop.NewsClassify;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ActAnimal extends FragmentActivity implements XuebanPlayer.OnFinshListener {

	private TextView title, intro;
	private View intro_container;
	private String name;
	/**
	 * Reset to false on each page change and set to true only when the voice clip ends, so it
	 * tells whether the current animal's full sequence has played.
	 */
	public boolean currentPlayedOnceOver = false;
	private ViewPager mViewPager;
	private ArrayList<NewsClassify> newsClassify;
	private ArrayList<Animal> datas = new ArrayList<Animal>();
	private Animal current;
	private int count;
	private XuebanPlayer player;
	NewsFragmentPagerAdapter mAdapetr;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_animal);
		name = getIntent().getStringExtra("name");
		setupViews();
		loadData();
		player = new XuebanPlayer(this);
		player.setFinshListener(this);
	}

	@Override
	protected void onPause() {
		player.stop();
		super.onPause();
	}

	private void setupViews() {
		findViewById(R.id.top_bar_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(name);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		intro_container = findViewById(R.id.intro_container);
		intro = (TextView) findViewById(R.id.intro);
		intro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(ActAnimal.this,
						com.talmetra.diandu.R.anim.fade_out);
				intro_container.startAnimation(anim);
				intro_container.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.show_intro).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (intro_container.getVisibility() == View.VISIBLE) {
							Animation anim = AnimationUtils.loadAnimation(
									ActAnimal.this, com.talmetra.diandu.R.anim.fade_out);
							intro_container.startAnimation(anim);
							intro_container.setVisibility(View.GONE);
						} else {
							Animation anim = AnimationUtils.loadAnimation(
									ActAnimal.this, com.talmetra.diandu.R.anim.fade_in);
							intro_container.startAnimation(anim);
							intro_container.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Produces text such as Cat(2/5); current is 1-based.
	 */
	private void updateTitle(String name, int current, int count) {
		title.setText(name + "(" + current + "/" + count + ")");
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// Asks the server to look up animals by name, using the intent's name as the argument; the
		// reply arrives on handler.
		params.put("type", "name");
		params.put("arg", name);
		BaseHttp
				.client()
				.get("http://api.animals.example:8080/data-manager/AnimalServlet",
						params, handler);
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
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 reply with a body whose error code is 0 reaches loadSucess; any other
			// reply leaves the screen unchanged and shows no message.
			if (statusCode == 200) {
				if (content != null) {
					ListBack<Animal> back = new Gson().fromJson(content,
							new TypeToken<ListBack<Animal>>() {
							}.getType());
					if (back != null) {
						if (back.getErrorCode() == 0) {
							ArrayList<Animal> datas = back.getDatas();
							loadSucess(datas);
						}
					}
				}
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			// Shown only when the request itself fails, not when the server returns a nonzero
			// error code.
			Tools.showToastShort(ActAnimal.this, "加载失败！");
			super.onFailure(error);
		}
	};

	private void loadSucess(ArrayList<Animal> datas) {
		// A null or empty list keeps the previous data and leaves the title and pager as they
		// were.
		if (datas != null && !datas.isEmpty()) {
			this.datas = datas;
			count = datas.size();
			current = datas.get(0);
			// With three animals, the title shows the first animal's type followed by (1/3).
			updateTitle(current.getVoice_type(), 1, count);
			initColumnData();
			initFragment();
			playName();
		}
	}

	/**
	 * 顶部ColumnData
	 */
	private void initColumnData() {
		newsClassify = new ArrayList<NewsClassify>();
		// Creates one entry per animal, with the position as its id and the animal's type as its
		// title.
		for (int i = 0; i < count; i++) {
			NewsClassify item = new NewsClassify();
			item.setId(i);
			item.setTitle(datas.get(i).getVoice_type());
			newsClassify.add(item);
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		for (int i = 0; i < count; i++) {
			Animal item = datas.get(i);
			// The loop overwrites the intro text for each animal that has one, so the last
			// non-empty intro in the list stays shown. With intros "", "A" and "", the text is
			// four spaces followed by A.
			if (StringUtils.isNotEmpty(item.getIntro())) {
				intro.setText("    " + item.getIntro());
			}
			fragments.add(new AnimalFragment(item));
		}
		mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		// The first page's selection does not go through this listener, so loadSucess plays the
		// first name itself.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Stopping the player before playName keeps the previous animal's clip from
			// overlapping the new name clip, and clearing the flag restarts the sequence.
			current = datas.get(position);
			updateTitle(current.getVoice_type(), position + 1, count);
			mViewPager.setCurrentItem(position);
			currentPlayedOnceOver = false;
			player.stop();
			playName();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void playName() {
		// Index 0 marks this as the name clip, so onFinish can chain the voice clip after it.
		player.playOnline("http://media.animals.example" + current.getVoice_type_voice(),
				0);
	}

	public void playVoice() {
		player.playOnline("http://media.animals.example" + current.getVoice(), 1);
	}

	@Override
	public void onFinish(int index, boolean right) {
		// The right argument is ignored; any index other than 0, here the voice clip's 1, ends the
		// sequence.
		if (index == 0) {
			playVoice();
		}else{
			currentPlayedOnceOver = true;
		}
	}

	@Override
	public void onStartOnlineVoice() {

	}
}
