/*
 * Runs a timed matching game for one chapter of polyphonic characters, in which the grid mixes
 * pinyin readings with words and the player pairs each word with its reading. The chapter list is
 * fetched as JSON from the intent's url. The chapter chosen by the url's cp value is copied into
 * datas, and setData lays out one Polyphone group at a time. onItemClick keeps the first tap in
 * mSelect and checks the second. A match blocks taps and plays the item's voice through mHandler
 * and VoiceHelper. voiceFinish then drops the pair and moves to the next group once the grid is
 * empty, and after the last group the error count and elapsed seconds are shown with a replay
 * button.
 */
package com.norsario.scanner.act;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.fragment.PolyphoneFragment;
import com.norsario.scanner.model.ChapterData;
import com.norsario.scanner.model.Polyphone;
import com.norsario.scanner.model.PolyphoneItem;
import com.norsario.scanner.model.ZhData;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.NoScrollViewPager;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.wordlearn.util.Anim;

import org.apache.http.Header;

public class PolyphoneMain extends FragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * One-based chapter number taken from the url's cp parameter; onSuccess picks
	 * datas.get(index-1), so cp=1 selects the first chapter.
	 */
	private int index = 0;
	private GridView mGridView;
	private NoScrollViewPager mViewPager;
	private String url;
	private ChapterData data;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private static final int DIALOG_LONDING = 1;
	public ArrayList<Polyphone> datas = new ArrayList<Polyphone>();
	/**
	 * Position in datas of the group now on the grid; nextPage ends the game when it reaches
	 * datas.size().
	 */
	private int mCurrentIndex;
	private View again;
	private View again_container;
	private Chronometer time;
	/**
	 * False from a correct pair until the DELAY_END message, so taps are ignored while the pair's
	 * voice plays.
	 */
	private boolean canClick = true;
	/**
	 * Set by the first tap of a game so the chronometer and start_time are reset only once;
	 * cleared again by the replay button.
	 */
	private boolean flag_started = false;


	private VoiceHelper mVoiceHelper;
	/**
	 * Text of the first tapped cell, or null when nothing is selected.
	 */
	private String mSelect;


	/**
	 * Text of the second cell of a matched pair, kept until voiceFinish removes both from the
	 * grid.
	 */
	private String mRemoveData;


	/**
	 * Wrong pairs in the current game, shown at the end and reset by the replay button.
	 */
	public int errorCount;

	/**
	 * Unmatched readings and words of the current group; they stay the same length because a match
	 * removes one of each, and the interleaving loops rely on that.
	 */
	private List<String> mPinyins;
	private List<String> mWords;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_polyphone);
		SoundPlayer.init(this);
		mCurrentItems = new ArrayList<String>();
		mCheckMap = new HashMap<String, PolyphoneItem>();
		mPinyins = new ArrayList<String>();
		mWords = new ArrayList<String>();
		url =  getIntent().getStringExtra("url");
		// Integer.parseInt throws NumberFormatException if the cp value is missing or not a
		// number.
		index  = Integer.parseInt(UrlTool.getValue(url, "cp"));
		mVoiceHelper = new VoiceHelper(PolyphoneMain.this);
		// When a clip ends, DELAY_END is sent one second later, so the highlighted pair stays on
		// screen that long before voiceFinish removes it.
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {

			@Override
			public void onCompled() {
				mHandler.sendEmptyMessageDelayed(DELAY_END, 1000);
			}
		});
		setupView();
		loadData();
	}
	
	//刷新
	public void again(){
		flag_started = false;
		datas = (ArrayList<Polyphone>)Tools.deepCopy(data.getPolyphones());
		Collections.shuffle(datas);
		flag_started = false;
		mCurrentIndex = 0;
		for (int i =0; i<datas.size();i++) {
			((PolyphoneFragment)fragments.get(i)).refresh(datas.get(i));
		}
		mViewPager.setCurrentItem(0);
		
	}
	
	private long start_time;
	
	//计时
	public void startTime(){
		if(!flag_started){
			time.setBase(SystemClock.elapsedRealtime());
			time.start();
			flag_started = true;
			start_time = System.currentTimeMillis();
		}
	}

	private static final int DELAY_START = 1;
	private static final int DELAY_END = 2;
	private Map<String, PolyphoneItem> mCheckMap;
	private List<String> mCurrentItems;
	/**
	 * Runs the two delayed steps of a correct pair on the main thread. DELAY_START plays the voice
	 * 500 ms after the match, and DELAY_END, sent one second after the voice ends, clears the pair
	 * and re-enables taps.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_START:
				// mRemoveData is the second tapped text of a matched pair. A pinyin key may map to
				// another item with the same reading, so the word of the pair gives the voice.
				mVoiceHelper.executeTask("http://media.example" + mCheckMap.get(mWords.contains(mRemoveData) ? mRemoveData : mSelect).getVoice());
				break;
			case DELAY_END:
				voiceFinish();
				canClick =true;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Each text is removed from both lists. List.remove(Object) drops only the first equal entry
	 * and does nothing where the text is absent, so the reading leaves mPinyins and the word
	 * leaves mWords. The grid is then rebuilt from the shorter lists in the same reading, word
	 * order.
	 */
	private void voiceFinish() {
		
		mPinyins.remove(mSelect);
		mPinyins.remove(mRemoveData);
		mWords.remove(mSelect);
		mWords.remove(mRemoveData);
		
		mCurrentItems.clear();
		for (int i = 0; i < mPinyins.size(); i++) {
			mCurrentItems.add(mPinyins.get(i));
			mCurrentItems.add(mWords.get(i));
		}
		adapter.notifyDataSetChanged();

		mSelect = null;
		mRemoveData = null;
		// An empty grid means every pair of this group has been matched.
		if(mCurrentItems.isEmpty()){
			nextPage();
		}

	}

	/**
	 * Example: with three groups, clearing the third takes mCurrentIndex from 2 to 3, which equals
	 * datas.size(), so the timer stops; the seconds are truncated, so 65400 ms gives 65.
	 */
	public void nextPage() {
		mCurrentIndex++;
		if (mCurrentIndex == datas.size()) {
			time.stop();
			int s = (int) ((System.currentTimeMillis() - start_time) / 1000);
			again_container.setVisibility(View.VISIBLE);
			Tools.showToastLong(PolyphoneMain.this,"错误次数 " + errorCount + " 次，用时 " + s + " 秒！");
		} else {
			setData();
		}

	}


	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		time = (Chronometer) findViewById(com.talmetra.game.R.id.time);
		again_container = findViewById(R.id.again_container);
		again = findViewById(R.id.again);
		again.setOnClickListener(clicked);
		mGridView = (GridView)findViewById(R.id.figure_grid);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);

	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	
	private void loadData(){
		BaseHttp.client().get(url, handler);
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.again:

				//再来一次
				again_container.setVisibility(View.GONE);
				errorCount = 0;
				mCurrentIndex = 0;
				flag_started = false;
				setData();
				break;
			case R.id.back:
				finish();
				break;
			}
		}
	};
	
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onStart() {
			// The dialog is removed in onFinish and also in onFailure.
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 response whose parsed ZhData holds at least one chapter reaches
			// loadSucess, and the return then skips the failure toast and the super call. index
			// must lie between 1 and the chapter count, or datas.get throws.
			if (statusCode == 200) {
				if (content != null) {
					ZhData zh_data = new Gson().fromJson(content, ZhData.class);
					if (zh_data != null && zh_data.getDatas() != null &&!zh_data.getDatas().isEmpty()) {
						ArrayList<ChapterData> datas = zh_data.getDatas();
						if (datas != null && !datas.isEmpty()) {
								data = datas.get(index-1);
								loadSucess();
						}else{
							Tools.showToastShort(PolyphoneMain.this, "此课无数据！");
						}
						return;
					}
				}
			}
			Tools.showToastShort(PolyphoneMain.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}
		
		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(PolyphoneMain.this, "加载失败！");
			super.onFailure(error);
		}
		
	};



	/**
	 * The game plays on the copy returned by Tools.deepCopy, not on data's own list, and again()
	 * rebuilds from data the same way.
	 */
	private void loadSucess(){
			if(data != null&&data.getPolyphones() != null && !data.getPolyphones().isEmpty()){
				datas =  (ArrayList<Polyphone>)Tools.deepCopy(data.getPolyphones());
				setData();
				
			}else{
				Tools.showToastShort(PolyphoneMain.this, "此课无数据！");
			}
	}


	/**
	 * Readings and words are shuffled separately and then interleaved, so even grid positions hold
	 * readings and odd positions hold words. Example: items A and B may give mPinyins [pB, pA] and
	 * mWords [wA, wB], which are laid out as pB, wA, pA, wB.
	 */
	private void setData(){
		mCurrentItems.clear();
		mCheckMap.clear();
		mPinyins.clear();
		mWords.clear();
		Polyphone p = datas.get(mCurrentIndex);
		List<PolyphoneItem> list = p.getItems();
		mPinyins = new ArrayList<String>();
		mWords = new ArrayList<String>();
		for (PolyphoneItem polyphoneItem : list) {
			String pinyin = polyphoneItem.getPinYin();
			String word = polyphoneItem.getWord();
			mPinyins.add(pinyin);
			mWords.add(word);
			// The pinyin and the word both map to the same item object. Identical text in two
			// items keeps only the later item, so the match check compares the word's pinyin.
			mCheckMap.put(pinyin, polyphoneItem);
			mCheckMap.put(word, polyphoneItem);
		}
		Collections.shuffle(mPinyins);
		Collections.shuffle(mWords);
		for (int i = 0; i < mPinyins.size(); i++) {
			mCurrentItems.add(mPinyins.get(i));
			mCurrentItems.add(mWords.get(i));
		}
		// A new layout animation plays for each new group.
		mGridView.setLayoutAnimation(new Anim().getController());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		super.onDestroy();
	}
	
	  	@Override
	  	protected Dialog onCreateDialog(int id , Bundle args) {
			Dialog dialog;
			switch (id) {
			case DIALOG_LONDING:
				dialog = makeLoadingDialog();
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
			}
			return dialog;
		}
	  	
	  	private Dialog makeLoadingDialog() {
			Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
			View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog,
					null);
			TextView dialog_message = ((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text));
			dialog_message.setText("正在加载...");
			dialog.setContentView(view);
			return dialog;
		}


		/**
		 * Each bind resets the normal background, so notifyDataSetChanged after a wrong pair
		 * clears the first tap's highlight. Padding is zeroed again because setting a background
		 * drawable can apply that drawable's own padding.
		 */
		BaseAdapter adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(PolyphoneMain.this).inflate(R.layout.similar_text, null);
					holder.textvew = (TextView) convertView.findViewById(R.id.word_textview_comm);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String data = mCurrentItems.get(position);
				holder.textvew.setBackgroundResource(R.drawable.word_bg_normal);
				holder.textvew.setPadding(0, 0, 0, 0);
				holder.textvew.setText(data);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return mCurrentItems.get(position);
			}
			
			@Override
			public int getCount() {
				return mCurrentItems.size();
			}

		};
		class ViewHolder {
		private TextView textvew;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (canClick) {
				if(!flag_started){
					time.setBase(SystemClock.elapsedRealtime());
					time.start();
					flag_started = true;
					start_time = System.currentTimeMillis();
				}
				String text = mCurrentItems.get(position);
				ViewHolder holder = (ViewHolder) view.getTag();
				if (TextUtils.isEmpty(mSelect)) {
					mSelect = text;
					SoundPlayer.playsound(R.raw.click);
					holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
				} else {
					if (mSelect.equals(text)) {//取消选择
						mSelect = null;
						SoundPlayer.playsound(R.raw.remove);
						holder.textvew.setBackgroundResource(R.drawable.word_bg_normal);
					} else {
						// Direction matters here. If the tapped text is a reading, the selection
						// must be a word whose item has that reading; otherwise the tapped text
						// must be a word and the selection must be its item's reading. Two
						// readings or two words never match, and because readings are compared,
						// any word sharing the tapped reading passes.
						if (mPinyins.contains(text) ? mWords.contains(mSelect) && text.equals(mCheckMap.get(mSelect).getPinYin()) : mPinyins.contains(mSelect) && mSelect.equals(mCheckMap.get(text).getPinYin())) {//判断是否相同
							mRemoveData = text;
							SoundPlayer.playRandomRight();
							holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
							mHandler.sendEmptyMessageDelayed(DELAY_START, 500);
							// Taps stay blocked from here until DELAY_END, so no third cell can be
							// selected during the voice.
							canClick = false;
						}else{
							mSelect = null;
							errorCount++;
							adapter.notifyDataSetChanged();
							SoundPlayer.playsound(R.raw.error);
						}
					}
				}
				holder.textvew.setPadding(0, 0, 0, 0);
				holder.textvew.setText(text);
			}

		}

}
