/*
 * Shows one vocabulary word at a time from a word book fetched over HTTP with Volley. requestMenu
 * extracts each menu's English words and picks the menu named by the index extra. loadWordInfo
 * then fetches one word's details, skipping empty entries and retrying unparsable ones, fills the
 * text views and calls requestByImageRequest for the picture and voice file. The static mWords,
 * mCurrentIndex and mCurrentWord are shared with MenuActivity and the other screens. onNewIntent
 * moves to the next word or reloads the chosen one.
 */
package net.talmetra.wordlearn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.wordlearn.model.Menus;
import net.talmetra.wordlearn.model.Word;
import net.talmetra.wordlearn.util.ImageUtil;
import net.talmetra.wordlearn.util.VoiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashWordMainActivity extends BaseActivity {
	private static String TAG = FlashWordMainActivity.class.getSimpleName();
	private static final int DIALOG_LONDING=1;
	private RequestQueue mQueue;
	public static final String WORD_URL = "http://api.flashword.example:8080/ilesson-service/myservlet?key=";
	public static final String RES_URL = "http://res.flashword.example/iphone/res/";

	private ImageView mImageView;
	private TextView mTVWord;
	private TextView mTVChinese;
	private TextView mTVType;
	private TextView mTVExample;
	private TextView mTVTranslation;
	private Map<Integer, Menus> mMenuMap;// 记录单词本中的单词
	private VoiceUtil mVoiceUtil;

	/**
	 * Static so MenuActivity can list the same words; requestMenu replaces the list, and
	 * loadWordInfo shrinks it by dropping words whose lookup comes back empty.
	 */
	public static List<String> mWords;
	/**
	 * Position in mWords of the word on screen; set only after a word loads, and written by
	 * MenuActivity to pick the next one.
	 */
	public static int mCurrentIndex;
	public static Word mCurrentWord;
	/**
	 * Book id appended to BOOK_URL and the menu_index of the menu to show, both read from the
	 * launching intent with default 0.
	 */
	private int id;
	private int index;
	private String BOOK_URL = "http://api.flashword.example:8080/ilesson-service/BookMenuServlet?book_id=";
	
	private float scale = 1.0f;
	private int error;//连续错误个数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_word_main);
		mMenuMap = new HashMap<Integer, Menus>();
		mVoiceUtil = new VoiceUtil(this);
		mWords = new ArrayList<String>();
		id = getIntent().getIntExtra("id", 0);
		index = getIntent().getIntExtra("index", 0);
		initWidget();
		getDPI();
		
		showDialog(DIALOG_LONDING, null);
		
		BOOK_URL += id;
		mQueue = Volley.newRequestQueue(this);
		

		requestMenu();
	}

	/**
	 * LEVEL 3 gives an image zoom of 1.5 and LEVEL 4 gives 2.0; any other level keeps 1.0.
	 */
	private void getDPI() {
		if (LEVEL == 3) {
			scale = 1.5f;
		}else if(LEVEL == 4){
			scale = 2.0f;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		
		switch (id)
		{
			case DIALOG_LONDING:
				dialog = makeLoadingDialog();
				break;
			default:
				dialog = super.onCreateDialog(id, args);
        }

		return dialog;
	}
	
	private Dialog makeLoadingDialog()
	{
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView textView = (TextView) layout.findViewById(com.talmetra.diandu.R.id.dialog_text);
		textView.setText("正在加载...");
		dialog.setContentView(layout);
		return dialog;
	}	

	@Override
	public void initWidget() {
		mImageView = (ImageView) findViewById(R.id.word_picture);
	
		findViewById(R.id.btn_look_words).setOnClickListener(this);
		findViewById(R.id.voice_view).setOnClickListener(this);
		findViewById(R.id.btn_listen).setOnClickListener(this);
	
		mTVWord = (TextView) findViewById(R.id.tv_current_word);
		mTVChinese = (TextView) findViewById(R.id.tv_explain);
		mTVType = (TextView) findViewById(R.id.tv_soundmark);
		mTVExample = (TextView) findViewById(R.id.tv_example);
		mTVTranslation = (TextView) findViewById(R.id.tv_example_plain);
	}

	@Override
	public void widgetClick(View v) {
		// Clicks do nothing until a word has loaded.
		if(mCurrentWord!=null){
			switch (v.getId()) {
			case R.id.btn_look_words:
				startActivity(new Intent(this, MenuActivity.class));
	
				break;
			case R.id.btn_listen:
					mPlayer.playUrl(mCurrentWord.getVoice(), false);
				break;
			case R.id.voice_view:
				startActivity(new Intent(this, ReadActivity.class));
				break;
			}
		}
		
	}

	@SuppressWarnings("deprecation")
	private void requestMenu() {
		StringRequest menuWordRequest = new StringRequest(BOOK_URL,
				new Response.Listener<String>() {
					@SuppressLint("UseSparseArrays") @Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// Each item's word field is a JSON string rather than an array, so
							// English values are pulled out by regex: a value like
							// [{"english":"cat"},{"english":"dog"}] yields [cat, dog]. The
							// non-greedy group stops at the first quote.
							JSONArray jsonArray = (JSONArray) object.get("menus");
							for(int i = 0; i<jsonArray.length();i++){
								JSONObject item = jsonArray.getJSONObject(i);
								int book_id = (Integer) item.get("book_id");
								int menu_id = (Integer) item.get("menu_index");
								String words =(String) item.get("word");
								Menus menu = new Menus();
								menu.setBook_id(book_id);
								menu.setMenu_index(menu_id);

								Pattern pattern = Pattern.compile("\"english\":\"(.*?)\"");
								Matcher matcher = pattern.matcher(words);

								List<String> english = new ArrayList<String>();
								while (matcher.find()) {
									 english.add(matcher.group(1));
								}
								menu.setWord(english);
								// Menus are keyed by menu_index, so a duplicate index replaces the
								// earlier menu.
								mMenuMap.put(menu_id, menu);
							}
							if(mMenuMap.isEmpty()){
								removeDialog(DIALOG_LONDING);
								return;
							}
							// Looks up the menu by its menu_index key, not by its position in the
							// array.
							mWords = mMenuMap.get(index).getWord();
							if(mWords.isEmpty())Tools.showToastLong(FlashWordMainActivity.this, "暂无数据！");
							
							loadWordInfo(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						removeDialog(DIALOG_LONDING);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						removeDialog(DIALOG_LONDING);
						Log.e(TAG, error.getMessage(), error);
					}
				});
		mQueue.add(menuWordRequest);
	}

	@SuppressWarnings("deprecation")
	private void loadWordInfo(final int index) {
		if(mWords==null||mWords.isEmpty())return;
		// index must lie within mWords; callers pass 0, a position already checked against size,
		// or mCurrentIndex.
		final String wordName = mWords.get(index);
		StringRequest stringRequest = new StringRequest(WORD_URL + Uri.encode(wordName),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						//如果返回的是空，直接加载下一个
						if(response.endsWith(",\"")){
							// The word is removed first, so the next word moves into this
							// position.
							mWords.remove(wordName);
							// Example: dropping the word at position 2 of 5 leaves 4, so position
							// 2 is requested again; dropping the last word ends loading with the
							// dialog closed.
							if(index < mWords.size()){
								loadWordInfo(index);
							}else{
								removeDialog(DIALOG_LONDING);
							}
						}else{
							mCurrentWord = new Gson().fromJson(response,
									Word.class);
							if(mCurrentWord==null){
								error++;
								// The count goes 1, 2, 3 with a retry each time, and on the fourth
								// null result in a row it resets and gives up, so one word gets at
								// most four requests.
								if(error > 3){
									error = 0;
									removeDialog(DIALOG_LONDING);
								}else{
									loadWordInfo(index);
								}
							}else{
								error = 0;
								mTVWord.setText(mCurrentWord.getWord());
								mTVChinese.setText(mCurrentWord.getChinese());
								mTVType.setText(mCurrentWord.getSoundmark()
										+ " " + mCurrentWord.getType());
								mTVExample.setText(mCurrentWord.getExample());
								mTVTranslation.setText(mCurrentWord
										.getTranslation());
								// Must follow the assignment of mCurrentWord, because
								// requestByImageRequest reads its voice file name.
								requestByImageRequest(mCurrentWord.getImage());
								// Updated only on success, so onNewIntent advances from the last
								// word actually shown.
								mCurrentIndex = index;
								removeDialog(DIALOG_LONDING);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						removeDialog(DIALOG_LONDING);
						Log.e(TAG, error.getMessage(), error);
					}
				}) {
		};
		mQueue.add(stringRequest);

	}

	private void requestByImageRequest(String img) {
		final String url = RES_URL + img;
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						// A maximum width and height of 0 decode the image at full size before it
						// is zoomed by scale.
						mImageView
								.setImageBitmap(ImageUtil.zoomBitmap(response,scale));
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					// Failures are ignored, so the previous picture stays in place.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(imageRequest);
		//判断音频文件是否存在,不存在就下载
		File cacheDir = new File("data/data/"+getPackageName()+"/cache/");
		File file = new File("data/data/"+getPackageName()+"/cache/"+mCurrentWord.getVoice());
		if(isInFolder(cacheDir, file) && !file.exists()){
			mVoiceUtil.executeTask(mCurrentWord.getVoice());
		}
	}

	private static boolean isInFolder(File folder, File file) {
		try {
			// Canonical paths resolve .. and symbolic links first, and the trailing separator
			// keeps a sibling such as cache2 from matching the prefix cache.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so no download starts.
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra("index",0);
		// -1 means advance: with 5 words, position 4 wraps to 0 and any other position adds 1. Any
		// other value reloads mCurrentIndex as it stands, for example as set by MenuActivity.
		if(-1 == index){
			if(mCurrentIndex == mWords.size()-1){
				mCurrentIndex = 0;
			}else{
				mCurrentIndex++;
			}
		}
		showDialog(DIALOG_LONDING, null);
		loadWordInfo(mCurrentIndex);
	}

	@Override
	protected void onDestroy() {
		if(mQueue != null){
			// Stops the queue's dispatchers so no further requests run once the activity is gone.
			mQueue.stop();
		}
		super.onDestroy();
	}
}
