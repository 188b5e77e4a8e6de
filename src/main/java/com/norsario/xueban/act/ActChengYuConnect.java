/*
 * Runs an idiom-chain game between the user and a bear whose turns come from a servlet. The user
 * speaks through ActVoice, and its recognized text returns in onActivityResult. A valid
 * four-character idiom is added as the user's turn, and a delayed message on hd then requests the
 * bear's reply through loadData. The shared AsyncHttpResponseHandler passes server lists to
 * loadSuccess, which adds the first unused idiom as the bear's turn and plays its audio, or ends
 * the round and opens ActChengYuResult. datas and stateMap share positions, so both appends write
 * stateMap at datas.size() before adding to datas; the adapter reads both to render rows.
 */
package com.norsario.xueban.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.ChengYu;
import com.norsario.xueban.entity.ChengYuResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.Header;

public class ActChengYuConnect extends Activity {
	private View cy_connect_state_bar;
	private TextView title;
	private String titleTxt;
	/**
	 * Single clip player shared by play(), the reset path and the lifecycle methods; play()
	 * releases the previous clip before creating the next.
	 */
	MediaPlayer mp;
	private ListView mlistView;
	private String url = "http://d.app-host.example/s/ChengYuServlet";
	/**
	 * Prefix joined with a ChengYu's getVoice() value to form the audio address passed to
	 * Tools.playInThread.
	 */
	private String res_dir = "http://d.app-host.example/iphone/res/XB/chengyu/";
	private ArrayList<ChengYu> datas = new ArrayList<ChengYu>();
	/**
	 * k:list的位置，v:true表示我  false表示小熊 
	 * */
	private HashMap<Integer, Boolean> stateMap = new HashMap<Integer, Boolean>();

	/**
	 * msg.obj holds the idiom whose last character the server must continue. Sent with a delay: 3
	 * seconds after a user turn, 6 seconds after a help request.
	 */
	private Handler hd = new Handler(){
		public void handleMessage(Message msg){
			loadData(msg.obj.toString());
		}
	};
	/**
	 * Scrolls to the end after an append; sending it as a message means the scroll runs after the
	 * current callback returns.
	 */
	private Handler updateListPosition = new Handler(){
		public void handleMessage(Message msg){
			mlistView.smoothScrollToPosition(datas.size());
		}
	};
	View.OnClickListener clicked = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_voice:
				startRecord();
				break;
			case R.id.result:
				showResult();
				
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * ActChengYuResult answers with result code 1 when its replay button is pressed, which
	 * onActivityResult treats as a full reset.
	 */
	private void showResult() {
		Intent it=new Intent(this,ActChengYuResult.class);
		it.putExtra("your_count", your_count);
		it.putExtra("bear_count", countBear());
		it.putExtra("all_count", datas.size());
		startActivityForResult(it, 1);
	}
	/**
	 * Counts bear turns as the false values in stateMap; for turns me, bear, me, bear, bear it
	 * returns 3.
	 */
	private int countBear() {
		Set<Integer> set=stateMap.keySet();
		Iterator<Integer> it=set.iterator();
		int count=0;
		while(it.hasNext()){
			if(!stateMap.get(it.next())) count++;
		}
		return count;
	}
	private void startRecord() {
		Intent it = new Intent(this, ActVoice.class);
		String tips="";
		if(!datas.isEmpty()){
		// substring(3, 4) is the fourth and last character of a four-character idiom, the one the
		// next turn must start with.
		String start=datas.get(datas.size()-1).getContent().substring(3, 4);
		tips="说出下一个成语\n"+start+"XXX\n或者 "+"["+start+"]"+" 的同音字开头";
		}	
		else
		tips="说出你要开始的成语吧\n例如:八仙过海";
		it.putExtra("tips", tips);
		startActivityForResult(it,0);
	}
	/**
	 * Branches on resultCode, not requestCode: 1 is what the result screen's replay button
	 * returns, and anything else is handled as a voice result carrying its text in the key extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(1==resultCode){
				// Reset: zero the score, drop any clip, and empty datas and stateMap together so
				// positions stay aligned, then fetch a fresh opening idiom.
				your_count=0;
				if(mp!=null){
					mp.release();
					mp=null;
				}
				datas.clear();
				stateMap.clear();
				adapter.notifyDataSetChanged();
				mlistView.setSelection(130);
				loadDataOne();
		}else{
			if(data==null)
				return;
			String key=data.getStringExtra("key");
			// The user may start first only while at most the opening idiom exists; the clip
			// played here opens the recorder when it completes (see play).
			if( !Tools.isEmpty(key) && key.contains("我先说") && 1>=datas.size()){
				
				datas.clear();
				stateMap.clear();
				adapter.notifyDataSetChanged();
				mlistView.setSelection(130);
				play(R.raw.chengyujielong03);
			}else  if(!Tools.isEmpty(key) && (key.contains("我不会")||key.contains("接不下去")||key.contains("帮我")||key.contains("帮帮")) && !datas.isEmpty()
					&& !stateMap.get(datas.size()-1)){
				// Help phrases count only when the last turn is the bear's; 6 seconds later
				// loadData asks the server to continue from that bear idiom, giving the bear
				// another turn.
				cy_connect_state_bar.setVisibility(View.VISIBLE);
				play(R.raw.chengyujielong01);
				Message msg=hd.obtainMessage(0,datas.get(datas.size()-1).getContent());
				hd.sendMessageDelayed(msg, 6*1000);
				
			}else 
			if(!Tools.isEmpty(key) && key.trim().length()==4){
				if(checkExit(key)){
					play( R.raw.chengyu09);
					// 已经在接龙列表中存在
				
				}else if(datas.isEmpty() || key.startsWith(datas.get(datas.size()-1).getContent().substring(3, 4)) || isTongYinOrDuoYin(key.substring(0, 1), datas.get(datas.size()-1).getContent().substring(3, 4))){
					// loadSuccess may take this point back when the server answers with error code
					// 2.
					your_count++;
					cy_connect_state_bar.setVisibility(View.VISIBLE);
					stateMap.put(datas.size(), true);
					ChengYu cy=new ChengYu();
					cy.setContent(key.trim());
					datas.add(cy);
					adapter.notifyDataSetChanged();
					mlistView.setSelection(130);
					updateListPosition.sendEmptyMessage(0);
					Message msg=hd.obtainMessage(0, key);
					hd.sendMessageDelayed(msg, 3*1000);
					
				
				}else{
					play(R.raw.chengyu07);
				}
			}
			else{
				play(R.raw.chengyu06_2);
			}
		}
	}
	
	/**
	 * Compares every reading of the first character of each argument. pinyin4j readings carry tone
	 * numbers, so 中 (zhong1, zhong4) and 重 (zhong4, chong2) match on zhong4, while readings that
	 * differ only in tone do not.
	 */
	private boolean isTongYinOrDuoYin(String keyStart,String preEnd){
		boolean result=false;
		String[] keyArr=PinyinHelper.toHanyuPinyinStringArray(keyStart.toCharArray()[0]);
		String[] preArr=PinyinHelper.toHanyuPinyinStringArray(preEnd.toCharArray()[0]);
		// non-Chinese characters have no pinyin
		if(keyArr==null || preArr==null)
			return result;
		for(int i=0;i<preArr.length;i++){
			for(int j=0;j<keyArr.length;j++){
				if(preArr[i].equals(keyArr[j]))
					return true;
			}
		}
		return result;
	}
	private void updateTitle2() {
		title.setText(titleTxt+"(你:"+your_count+"/总个数:"+datas.size()+")");
	}
	
	/**
	 * Two clips chain further work on completion: chengyujielong03 opens the recorder, and
	 * chengyu06 plays either the newest idiom's voice (state A) or chengyujielong02 (state B),
	 * whichever loadSuccess set last.
	 */
	private void play(int resId){
			if(mp!=null)
				mp.release();
			mp = MediaPlayer.create(ActChengYuConnect.this, resId);
			mp.start();
			if(R.raw.chengyujielong03==resId)
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						public void onCompletion(MediaPlayer mp) {
							startRecord();
							mp.release();
						}
					});
			if(R.raw.chengyu06==resId)
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						if(state_not_chengyu==STATE_NOT_CHENGYU_A){
							Tools.playInThread(res_dir+datas.get(datas.size()-1).getVoice());
						}else{
							play(R.raw.chengyujielong02);
						}
					}
				});
			
	}
	/**
	 * Linear exact-match search over all turns; it rejects repeated user idioms and skips repeated
	 * server candidates.
	 */
	private boolean checkExit(String content) {
		boolean flag_exit=false;
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).getContent().equals(content)){
				flag_exit=true;
				break;
			}	
		}
		return flag_exit;
	}
	/**
	 * Read by the chengyu06 completion listener in play(): A replays the newest idiom's voice, B
	 * plays chengyujielong02.
	 */
	private static final int STATE_NOT_CHENGYU_A = 0;
	private static final int STATE_NOT_CHENGYU_B = 1;
	private int your_count;

	public static final int DIALOG_LONDING = 1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
        case DIALOG_LONDING:
            dialog = makeProgressDialog();
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
		}
		return dialog;
	}

	/**
	 * Cancelable progress dialog shown by loadDataOne; onFinish removes it, so it is rebuilt for
	 * each opening request.
	 */
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView text = ((TextView) view.findViewById(R.id.dialog_text));
		text.setText(R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cy_connect);
		setupView();
		loadDataOne();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		findViewById(R.id.btn_voice).setOnClickListener(clicked);
		findViewById(R.id.result).setOnClickListener(clicked);
		mlistView = (ListView) findViewById(R.id.list);
		cy_connect_state_bar = findViewById(R.id.cy_connect_state_bar);
		mlistView.setAdapter(adapter);
		title=(TextView) findViewById(R.id.title);
		titleTxt=(String) title.getText();
	}
	
	/**
	 * Clearing flag_result lets onPause release clips again for the new round.
	 */
	private void loadDataOne() {
		flag_result=false;
		showDialog(DIALOG_LONDING, null);
		RequestParams params = new RequestParams();
		params.put("type", "list_content");
		params.put("count", "1");
		BaseHttp.client().post(url, params, handler);
	}

	/**
	 * Asks for five candidates continuing from start; loadSuccess uses only the first one not
	 * already in the list.
	 */
	private void loadData(String start) {
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("start", start);
		params.put("count", "5");
		BaseHttp.client().post(url, params, handler);
	}

	/**
	 * Serves both requests. Error codes 0 and 2 go to loadSuccess and return early. Other codes,
	 * parse failures, a non-200 status or a null body show a toast.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		public void onStart() {
			cy_connect_state_bar.setVisibility(View.VISIBLE);
			super.onStart();
		};

		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			cy_connect_state_bar.setVisibility(View.GONE);
			super.onFinish();
		};

		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && content != null) {
				Gson gson = new Gson();
				ChengYuResponse cyr;
				try {
					cyr = gson.fromJson(content,
							ChengYuResponse.class);
				} catch (JsonParseException e) {
					cyr = null;
				}
				if (cyr != null && (cyr.getErrorCode() == 0|| 2==cyr.getErrorCode())) {
					
					loadSuccess(cyr.getDatas(),cyr.getErrorCode());
					return;
				}else{
					
					Tools.showToastShort(ActChengYuConnect.this, "加载失败！");
				}
			}else{
				
				Tools.showToastShort(ActChengYuConnect.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		};

		public void onFailure(Throwable error) {
			cy_connect_state_bar.setVisibility(View.GONE);
			Tools.showToastShort(ActChengYuConnect.this, "加载失败！");
			super.onFailure(error);
		}
	};
	private int state_not_chengyu=STATE_NOT_CHENGYU_A;
	/**
	 * Set when a round ends, so that onPause leaves the closing clip playing while the result
	 * screen covers this activity.
	 */
	private boolean flag_result;
	/**
	 * Returns at once after onDestroy. A nonzero state with candidates takes back the user's last
	 * point and plays chengyu06. The bear idiom is then added silently, and the chengyu06 listener
	 * plays its voice. If every candidate is already used, state B is set and a clip plays without
	 * a new turn. An empty or null list ends the round and opens the result screen.
	 */
	private void loadSuccess(ArrayList<ChengYu> cys,int state) {
		if(flag_destroed)
			return;
		boolean flag_not_chengyu=false;
		if(state!=0 && cys!=null && !cys.isEmpty()){
			state_not_chengyu=STATE_NOT_CHENGYU_A;
			 flag_not_chengyu=true;
			play(R.raw.chengyu06);
			your_count--;
		}
		boolean added = false;
		if (cys != null && !cys.isEmpty()) {
			for (int i = 0; i < cys.size(); i++) {
				if(!checkExit(cys.get(i).getContent())){
					added = true;
					stateMap.put(datas.size(), false);
					datas.add(cys.get(i));
					adapter.notifyDataSetChanged();
					mlistView.setSelection(130);
					updateListPosition.sendEmptyMessage(0);
					if(!flag_not_chengyu)
						Tools.playInThread(res_dir+cys.get(i).getVoice());
					break;
				}	
			}
			if(!added){
				state_not_chengyu=STATE_NOT_CHENGYU_B;
				if(stateMap.get(datas.size()-1)){
					if(!flag_not_chengyu)
						play( R.raw.chengyu05);
				}else{
					play(R.raw.chengyujielong02);
				}
			}
		} else {
			flag_result=true;
			// When the user made the last turn, code 2 plays chengyu06_2 and takes back the user's
			// point, and other codes play chengyu05; a bear-last round plays chengyujielong02.
			if(stateMap.get(datas.size()-1)){
				if(state==2){
					play(R.raw.chengyu06_2);
					your_count--;
				}else
					play( R.raw.chengyu05);
				
			}else{
				play(R.raw.chengyujielong02);
			}
			showResult();
		}

	}

	/**
	 * Rows read datas and stateMap at the same position: true shows the user's container, false
	 * shows the bear's.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.cy_connect_item, null);
				holder.cy_connect_item_bear_container = convertView
						.findViewById(R.id.cy_connect_item_bear_container);
				holder.cy_connect_item_me_container = convertView
						.findViewById(R.id.cy_connect_item_me_container);
				holder.me_words_container = (ViewGroup) convertView
						.findViewById(R.id.me_words_container);
				holder.bear_words_container = (ViewGroup) convertView
						.findViewById(R.id.bear_words_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ChengYu cy = datas.get(position);
			if (stateMap.get(position)) {
				holder.cy_connect_item_me_container.setVisibility(View.VISIBLE);
				holder.cy_connect_item_bear_container.setVisibility(View.GONE);
				String content = cy.getContent();
				if (!Tools.isEmpty(content)) {
					content = content.trim().replaceAll("\u00a0", "");
					// Recycled rows still hold the tiles of their previous idiom, so the container
					// is emptied before one tile per character is added.
					holder.me_words_container.removeAllViews();
					for (int i = 0; i < content.length(); i++) {
						holder.me_words_container
								.addView(makeView(content.substring(i, i + 1)));
					}
				}
			} else {
				
				holder.cy_connect_item_me_container.setVisibility(View.GONE);
				holder.cy_connect_item_bear_container
						.setVisibility(View.VISIBLE);
				String content = cy.getContent();
				if (!Tools.isEmpty(content)) {
					// The listener is reset on every bind, so a recycled bear row replays its
					// current idiom's voice.
					holder.bear_words_container.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Tools.playInThread(res_dir + cy.getVoice());
						}
					});
					content = content.trim().replaceAll("\u00a0", "");
					holder.bear_words_container.removeAllViews();
					for (int i = 0; i < content.length(); i++) {
						holder.bear_words_container
								.addView(makeView(content.substring(i, i + 1)));
					}
				}
			}
			return convertView;
		}
	};
	private class ViewHolder {
		View cy_connect_item_bear_container;
		View cy_connect_item_me_container;
		ViewGroup me_words_container;
		ViewGroup bear_words_container;
	}
	@Override
	protected void onPause(){
		// Releases the clip unless a round just ended, so the closing clip survives the switch to
		// the result screen.
		if(mp!=null){  
			if(!flag_result){
				
				mp.release();
				mp=null;
				
			}
		}
		Player.newInstance().finish();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(mp!=null){
			mp.release();
			mp=null;
		}
		// Makes loadSuccess ignore responses that arrive after this point.
		flag_destroed=true;
		super.onDestroy();
	}
	private boolean flag_destroed=false;
	/**
	 * Builds one 50dp square character tile; its margins are 5 raw pixels, and setTextSize(32) is
	 * in sp.
	 */
	@SuppressLint("ResourceAsColor")
	private FrameLayout makeView(String txt){
		FrameLayout view = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Tools.dip2px(this, 50), Tools.dip2px(this, 50));
		params.gravity = Gravity.CENTER;
		params.leftMargin = 5;
		params.rightMargin = 5;
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.word_alive);
		TextView text = new TextView(this);
		text.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		text.setTextColor(getResources().getColor(R.color.word_color));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(32);
		text.setText(txt);
		view.addView(text);
		return view;
	}
}
