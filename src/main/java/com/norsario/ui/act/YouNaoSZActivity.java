/*
 * Shows one picture-and-sound item at a time from a server-side list. onCreate always requests the
 * menu, and also requests the item named by the "res_id" extra unless the screen was launched by a
 * voice command. HttpHandler parses each JSON reply: a menu reply becomes the flattened beans
 * list, and an item reply becomes mContent, whose image is loaded and whose voice is played. When
 * the player reports a finish with index 1000, the activity replays the voice if looping is on, or
 * advances to the next item. Spoken answers come back through onActivityResult and are matched by
 * pinyin against the current item's name.
 */
package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.HanyuPinyinHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

public class YouNaoSZActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Has the same value as DIALOG_PROGRESS, so showDialog with this id is built by the
	 * progress-dialog branch of onCreateDialog.
	 */
	private static final int DIALOG_LONDING=1;
	/**
	 * Passed to HttpHandler so that onSuccess knows whether the reply is the menu list or a single
	 * item.
	 */
	private static final int LOADMENU = 10;

	private static final int LOADCONTENT = 11;
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	private ImageView mImageView;
	private String mCurrentURL;
	private XuebanContent mContent;
	private String mVoicePath;
	private boolean isLoop;
	private HanyuPinyinHelper mPinHelper;
	/**
	 * Pinyin readings of the current item's name; onActivityResult accepts a spoken answer when
	 * any of its readings equals any of these.
	 */
	private List<String> mAnswer;
	private int mAnswerIndex;
	private int mErrorCount;
	private int type;
	/**
	 * Every item from all menu groups, flattened in the server's order; it is null until a menu
	 * reply succeeds, and mCurrentIndex indexes into it.
	 */
	private List<XuebanBean>beans; 
	private int mCurrentIndex;
	/**
	 * The item asked for at start; it is 1 when the intent carries no "res_id".
	 */
	private int mContentId=1;
	/**
	 * Whether the next playback finish should dismiss the loading dialog; it starts equal to
	 * voiceCmd and is cleared after the first finish.
	 */
	private boolean remove=false;
	private boolean voiceCmd=false;
	
	/**
	 * Publishes this class name so the voice widget can tell which screen is in front.
	 */
	public void onResume() {
		super.onResume();
		IfeyVoiceWidget.CURRENT_CLASS=getClass().getName();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_younao);
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		mPinHelper=new HanyuPinyinHelper(this);
		Intent i=getIntent();
		type=i.getIntExtra("type_server", -1);
		init();
		voiceCmd=i.getBooleanExtra(Main.VOICECMD, false);
		remove=voiceCmd;
		mContentId=i.getIntExtra("res_id", 1);
		// The menu is requested on every start; for a voice-command launch its reply picks a
		// random item, otherwise it only finds mContentId in beans.
		loadMenu();
		mPlayer=new XuebanPlayer(this);
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			
			@Override
			public void onStartOnlineVoice() {
			}
			
			@Override
			public void onFinish(int index,boolean right) {
				if(remove){
					removeDialog(DIALOG_LONDING);
				}
				remove=false;
				// Only a finish index of 1000 leads to a replay or an advance; any other index
				// only runs the dialog handling above.
				if(index==1000){
					if(isLoop){
						playVoice();
					}else{
						nextItem(true);
					}
				}
			}
		});
		if(!voiceCmd){
			//语音指令跳转不加载数据，因为语音指令会加载随机数加载
			loadData(mContentId);
		}

	}
	
	
	private void init(){
		findViewById(R.id.btn_why_record).setOnClickListener(this);
		findViewById(R.id.btn_why_pre).setOnClickListener(this);
		findViewById(R.id.btn_why_next).setOnClickListener(this);

		mImageView=(ImageView) findViewById(R.id.imgview);
	}
	
	private void loadMenu() {
		showDialog(DIALOG_LONDING);
		String url="http://api.kidsapp.example:8080/ilesson-service/XuebanServlet?type=14";
		BaseHttp.client().get(url, new HttpHandler(LOADMENU));
	}

	private void loadData(int id){
		showDialog(DIALOG_LONDING);
		String url="http://api.kidsapp.example:8080/ilesson-service/XuebanServlet?id="+id;
		BaseHttp.client().get(url, new HttpHandler(LOADCONTENT));
	}
	
	/**
	 * Picks an index in [0, beans.size()): with 5 items, nextInt(5) returning 3 loads beans.get(3)
	 * and sets mCurrentIndex to 3, so prev/next continue from there; beans must not be empty,
	 * since nextInt(0) throws.
	 */
	private void loadRandom(){
		Random r=new Random();
		int index=r.nextInt(beans.size());
		XuebanBean bean=beans.get(index);
		int id=bean.getId();
		loadData(id);
		mCurrentIndex=index;
	}
	/**
	 * 跳转到下一个或者上一个
	 * @param next
	 */
	public void nextItem(boolean next){
		if(beans==null||beans.isEmpty()){
			loadMenu();//如果菜单没有加载，需要重新加载菜单
			return;
		}
		// Moves only within the list and never wraps: at the last item "next" does nothing, and at
		// index 0 "previous" does nothing; with 4 items and mCurrentIndex 3, next sends no
		// request.
		if((next&&mCurrentIndex<beans.size()-1)||(!next&&mCurrentIndex>0)){
			if(next){
				mCurrentIndex++;
			}else{
				mCurrentIndex--;
			}
			int id=beans.get(mCurrentIndex).getId();
			loadData(id);
		}
	}
	
	
	/**
	 * A tag and text pair that Adapter shows as one row.
	 */
	class Item{
		private String tag;
		private String text;
		public Item(String tag,String text){
			this.tag=tag;
			this.text=text;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}

	
	class ViewHolder{
		private TextView item;
		private TextView content;
	}
	
	/**
	 * Reuses inflated rows through a ViewHolder kept in each row view's tag.
	 */
	class Adapter extends BaseAdapter{
		List<Item> list;
		public Adapter(List<Item> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.why_item, null);
				holder.item=(TextView) convertView.findViewById(R.id.tv_item);
				holder.content=(TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// A list with one row gets the why_item colour and the xx02 background; a longer list
			// shows every row in black on xx01.
			if(list.size()>1){
				holder.item.setTextColor(Color.BLACK);
				holder.content.setTextColor(Color.BLACK);
				holder.item.setBackgroundResource(R.drawable.xx01);
			}else{
				holder.item.setTextColor(getResources().getColor(R.color.why_item));
				holder.content.setTextColor(getResources().getColor(R.color.why_item));
				holder.item.setBackgroundResource(R.drawable.xx02);
			}
			holder.item.setText(list.get(position).getTag());
			holder.content.setText(list.get(position).getText());
			
			return convertView;
		}
		
	}
	/**
	 * loadType decides how onSuccess parses the body; onStart shows the loading dialog again for
	 * every request.
	 */
	class HttpHandler  extends AsyncHttpResponseHandler{
		private int loadType;
		public HttpHandler(int loadContent){
			loadType=loadContent;
		}
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING);
			super.onStart();
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
	
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			removeDialog(DIALOG_LONDING);
			// A status other than 200 or an empty body only shows the error toast and leaves all
			// state unchanged.
			if(statusCode==200 && content!=null && !"".equals(content)){
				switch (loadType) {
				case LOADCONTENT:
					// The body is an envelope whose error field must be 0 before its content is
					// used.
					XuebanError< XuebanContent> menu=new Gson().fromJson(content, 
							new TypeToken<XuebanError<XuebanContent>>(){}.getType() );
					if(menu.getError()==0){
						XuebanContent info=menu.getContent();
						mContent=info;
						// Answers are worked out as each item loads and before it plays, so spoken
						// replies are compared against the item now shown.
						mAnswer=mPinHelper.hanyuPinYinConvert(mContent.getName(), false);
						mCurrentURL = VOICE_URL+mVoicePath;
						// The default drawable is shown while the image loads and if loading
						// fails.
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView,R.drawable.load_defualt,R.drawable.load_defualt);				
						mImageLoader.get(IMAGE_URL+mContent.getImage(), listener);						
						playVoice();						
					}else{
						showError();
					}
					break;
				case LOADMENU:
					XuebanError<List<XuebanMenu>> con=new Gson().fromJson(content, 
							new TypeToken<XuebanError<List<XuebanMenu>>>(){}.getType() );
					if(con.getError()==0){
						List<XuebanMenu> list=con.getContent();
						// Rebuilt on each menu reply, so a reload started by nextItem replaces the
						// list instead of adding to it.
						beans=new ArrayList<XuebanBean>();
						for (XuebanMenu xuebanMenu : list) {
							beans.addAll(xuebanMenu.getBeans());
						}
							if(voiceCmd){
								loadRandom();
							}else{
								// If mContentId is not in the list, mCurrentIndex keeps its
								// earlier value, which is 0 on a first start.
								for(int i=0;i<beans.size();i++){
									if(beans.get(i).getId()==mContentId){
										mCurrentIndex=i;
										break;
									}
								}
							}
							
					}
					break;
				default:
					break;
				}
			}else{
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(error);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			String k=data.getStringExtra("key");
			List<String> res=mPinHelper.hanyuPinYinConvert(k,false);
			for (String pinyin : res) {
				for (String answer : mAnswer) {
					if(pinyin.equals(answer)){
						XuebanPlayer.playLaugh=false;
						mPlayer.setAlive(true);
						mPlayer.playOnline(VOICE_URL+mContent.getVoice(), false);
						return;
					}
				}
			}
			mPlayer.YouNaoShiZiError();
		}
	}
	
	/**
	 * Clears playLaugh and marks the player alive before each play, since onDestroy marks it not
	 * alive.
	 */
	private void playVoice(){
		XuebanPlayer.playLaugh=false;
		mPlayer.setAlive(true);
		mPlayer.playOnline(VOICE_URL+mContent.getVoice(), false);
	}
	
	
	private XuebanPlayer mPlayer;
	private static final String IMAGE_URL = "http://d.kidsapp.example/iphone/res/XB/";
	private static final String VOICE_URL = "http://d.kidsapp.example/iphone/res/XB/";
	
	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}
	public static final int DIALOG_PROGRESS = 1;
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog=makeProgressDialog();
			break;
		default:
			dialog=super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog=new Dialog(this,com.talmetra.diandu.R.style.dialog_no_background);
		View view=getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView)view.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_why_record://循环播放开关
			// The finish callback reads this flag to choose between a replay and an advance.
			isLoop=!isLoop;
			if(isLoop){
				v.setBackgroundResource(R.drawable.ico_x);
			}else{
				v.setBackgroundResource(R.drawable.ico_x_no);
			}
			break;
		case R.id.btn_why_pre://上一个
			nextItem(false);
			break;
		case R.id.btn_why_next://下一个
			nextItem(true);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.setAlive(false);//强制停播语音
		mPlayer.stop();
		mRequestQueue.stop();
	}

}
