/*
 * Builds a list menu for a book id and chapter cp that arrive as int extras: three fixed rows
 * first, then exercise rows and video rows fetched over HTTP. reset() fills the fixed rows and
 * starts loadTrain; the exercise handler then chains loadData, and both handlers insert their rows
 * just after the first row. loadGen counts resets, and current() wraps each handler so that
 * replies from a request started before a later reset are dropped. A tap on a row either starts a
 * game or video activity, chosen by the row's type, or hands its url to ScanSucess.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmetra.diandu.R;
import com.talmetra.game.caculator.gui.CaculatorGameListActivity;
import com.talmetra.game.sudoku.gui.FolderListActivity;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.model.MathCourse;
import com.norsario.scanner.model.MathExercise;
import com.norsario.scanner.model.MathVideo;
import com.norsario.scanner.model.MathsVideoData;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.talmetra.video.VideoTrain;

import org.apache.http.Header;

public class MathsMenu extends Activity {

	/**
	 * Default to -1 when the extra is missing, and are placed into every request and URL below.
	 */
	private int id,cp;
	private ListView list;
	/**
	 * Row type values; type 0 means the row's url is passed to ScanSucess.
	 */
	private static final int TRAIN_ACTION = 3;
	private static final int SUSUAN_ACTION = 2;
	private static final int SUDU_ACTION = 1;
	private static final int DIALOG_LONDING = 1;
	private ArrayList<Data> datas = new ArrayList<Data>();
	/**
	 * Bumped on each reset; current() captures it so that stale replies are ignored.
	 */
	private int loadGen;
	/**
	 * The xx/yy/zz placeholders are substituted with id, cp and tp before use.
	 */
	private String base_url = "http://d.studyapp.example/s/m?id=xx&cp=yy&tp=zz";
	private String cp_url = "http://api.studyapp.example:8080/Manager/video/loadChapterList.do?bookID=xx&chapterID=yy";
	private String course_url = "http://api.studyapp.example:8080/Manager/video/loadExciseByChapterID.do?id=xx";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norsario.xueban.R.layout.act_maths_menu);
		id = getIntent().getIntExtra("id", -1);
		cp = getIntent().getIntExtra("cp", -1);
		setupView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity is reused, the new extras replace id and cp and the list is rebuilt.
		id = intent.getIntExtra("id", -1);
		cp = intent.getIntExtra("cp", -1);
		reset();
	}
	
	public void reset(){
		// Clearing first keeps rows from an earlier load out of the new list.
		datas.clear();
		datas.add(new Data(com.norsario.xueban.R.drawable.menu_zh_01, com.norsario.xueban.R.string.menu_m_01, replace(1)));
		// These two rows stay at the end, because fetched rows are inserted from index 1 onward.
		datas.add(new Data(com.norsario.xueban.R.drawable.menu_en_10, com.norsario.xueban.R.string.menu_m_04, replace(3), 1));
		datas.add(new Data(com.norsario.xueban.R.drawable.menu_en_06, com.norsario.xueban.R.string.menu_m_05, replace(3), 2));
		adapter.notifyDataSetChanged();
		// Incremented before loadTrain so the new requests capture the new generation.
		loadGen++;
		loadTrain();
	}
	
	// fills the id, cp and tp placeholders of base_url
	private String replace(int tp){
		// With id 5, cp 3 and tp 2 the query becomes id=5&cp=3&tp=2.
		String tmp = base_url.replace("id=xx", "id="+id);
		tmp = tmp.replace("cp=yy", "cp="+cp);
		return tmp.replace("tp=zz", "tp="+tp);
	}
	
	private void setupView(){
		findViewById(com.norsario.xueban.R.id.back).setOnClickListener(clicked);
		list = (ListView) findViewById(R.id.list);

        findViewById(R.id.bottom).setOnClickListener(clicked);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match datas directly because the adapter is backed by that list.
				Data data = datas.get(position);
				if(data.getType() > 0){
					switch (data.getType()) {
					case SUDU_ACTION:
						Intent intent2 = new Intent();
						intent2.setClass(MathsMenu.this, FolderListActivity.class);
						startActivity(intent2);
						break;
					case SUSUAN_ACTION:
						Intent intent1 = new Intent();
						intent1.setClass(MathsMenu.this, CaculatorGameListActivity.class);
						startActivity(intent1);
						break;
					case TRAIN_ACTION:
						String url = data.url;
						Intent intent = new Intent(MathsMenu.this, VideoTrain.class);
						intent.putExtra("url", url);
						startActivity(intent);
						// A raw sound plays while the video activity opens; onResume releases the
						// player afterwards.
						play(com.norsario.xueban.R.raw.d_9);
						break;
					}
					
				}else
					 new ScanSucess(MathsMenu.this, data.url);
				
			}
		});
        
        list.setAdapter(adapter);
        // Runs after setAdapter because reset calls notifyDataSetChanged on this adapter.
        reset();
	}
	
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MathsMenu.this).inflate(com.norsario.xueban.R.layout.list_item, null);
				holder.item = convertView;
				holder.icon = (ImageView) convertView.findViewById(com.talmetra.game.R.id.icon);
				holder.model = (TextView) convertView.findViewById(com.norsario.xueban.R.id.model);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(datas.get(position).res_id);
			holder.model.setText(getResources().getString(datas.get(position).model_str_id));
			// Rows without a name, such as the fixed ones, hide the name view and show only the
			// resource label.
			if(Tools.isEmpty(datas.get(position).name)){
				holder.name.setVisibility(View.GONE);
			}else{
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(datas.get(position).name);
			}
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Click handling reads datas itself, so no item object is supplied.
			return null;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}
	};
	MediaPlayer mp;
	private void play(int redId){
		// The player is kept in mp so onResume can release it.
		mp = MediaPlayer.create(this, redId);
		mp.start();
	}
	View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           switch (v.getId()) {
		       case R.id.bottom:
	               	Intent intent = new Intent();
					intent.setClass(MathsMenu.this, MipcaActivityCapture.class);
					// CLEAR_TOP brings an existing capture activity in this task to the front and
					// closes the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
               	   break;
               case com.norsario.xueban.R.id.back:
            	   finish();
               	   break;
           }
        }
    };
    
    class ViewHolder {
		ImageView icon;
		TextView model;
		TextView name;
		View item;
		
	}
    
    class Data {
		
    	public Data(){
    		
    	}
    	
    	public Data(int res_id, int str_id, String url) {
    		this();
			this.res_id = res_id;
			this.model_str_id = str_id;
			this.url = url;
		}
    	
    	public Data(int res_id, int str_id, String url, int type) {
    		this(res_id, str_id, url);
			this.type = type;
		}
		public int res_id;
		public String url;
		public String name;
		public int model_str_id;
		/**
		 * Defaults to 0, so rows built without a type go to ScanSucess.
		 */
		public int type;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		
	}
    
    @Override
	protected void onResume() {
    	// Releases the sound started by an exercise-row tap once the user returns here.
    	if(mp != null){
        	mp.release();
        	mp = null;
        }
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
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
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView progressDialogTextView = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		progressDialogTextView.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	
	private void loadData(){
		String url = "http://d.studyapp.example/s/m";
    	RequestParams params = new RequestParams();
    	params.put("id", ""+id);
    	params.put("cp", ""+cp);
    	// The same id, cp and tp=2 values that replace(2) puts into a URL are sent here as request
    	// parameters.
    	params.put("tp", "2");
		BaseHttp.client().get(url, params , current(handler));
	}
	
	private void loadTrain(){
    	// With id 7 and cp 2 the template ends in bookID=7&chapterID=2.
    	String trainUrl = cp_url.replace("xx", ""+id).replace("yy", ""+cp);
		BaseHttp.client().get(trainUrl, current(TrainHandler));
	}
	
	// passes replies on only while no newer reset has happened
	private AsyncHttpResponseHandler current(final AsyncHttpResponseHandler h){
		// Example: two quick resets capture generations 1 and 2, and replies to the first are
		// dropped once loadGen is 2; onStart and onFinish are not forwarded.
		final int gen = loadGen;
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if(gen == loadGen) h.onSuccess(statusCode, headers, content);
			}
			
			@Override
			public void onFailure(Throwable error) {
				if(gen == loadGen) h.onFailure(error);
			}
		};
	}
	
	AsyncHttpResponseHandler TrainHandler = new AsyncHttpResponseHandler() {
		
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
			// The adapter is refreshed as soon as the exercise rows are inserted.
			if(statusCode == 200 && content != null){
				MathExercise mvd = new Gson().fromJson(content, MathExercise.class);
				if(mvd.getErrorCode() == 0){
					ArrayList<MathCourse> vs = mvd.getRows();
					for(int i = 0; vs!=null && i < vs.size(); i++){
						MathCourse data = vs.get(i);
						Data tmp = new Data();
						tmp.res_id = com.norsario.xueban.R.drawable.menu_zh_13;
						tmp.model_str_id = com.norsario.xueban.R.string.menu_zh_09;
						tmp.name = data.getPointTitle();
						tmp.url = course_url.replace("id=xx", "id="+data.getId());
						tmp.setType(TRAIN_ACTION);
						// Inserting at i+1 keeps the reply's order right after the first fixed
						// row.
						datas.add(i+1, tmp);
					}
				}
			}
			adapter.notifyDataSetChanged();
			super.onSuccess(statusCode, headers, content);
			// the video entries are loaded after the exercises
			loadData();
		}
		
		@Override
		public void onFailure(Throwable error) {
			Tools.showToastShort(MathsMenu.this, "加载失败！");
			// The video request still runs when the exercise request fails.
			loadData();
			super.onFailure(error);
		}
	};
	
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
			if(statusCode == 200 && content != null){
				MathsVideoData mvd = new Gson().fromJson(content, MathsVideoData.class);
				if(mvd.getErrorCode() == 0){
					ArrayList<MathVideo> vs = mvd.getDatas();
					for(int i = 0; vs!=null && i < vs.size(); i++){
						MathVideo data = vs.get(i);
						Data tmp = new Data();
						tmp.res_id = com.norsario.xueban.R.drawable.menu_en_14;
						tmp.model_str_id = com.norsario.xueban.R.string.menu_m_02;
						tmp.name = data.getV_name();
						// Each video row uses the tp 2 URL with the video's own value appended as
						// k.
						tmp.url = replace(2) +"&k="+data.getV_url();
						tmp.setType(0);
						datas.add(i+1, tmp);
					}
				}
			}
			adapter.notifyDataSetChanged();
			super.onSuccess(statusCode, headers, content);
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Refreshes the list even on failure, so rows already inserted are still shown.
			adapter.notifyDataSetChanged();
			Tools.showToastShort(MathsMenu.this, "加载失败！");
			super.onFailure(error);
		}
	};
    
}
