/*
 * Runs a voice question-and-answer loop: the speech recognizer listens, and its recognized text
 * goes first to KeyWordUtils, which may handle it as a command and close the screen. Otherwise the
 * text is posted to a server, and the first answer returned is appended to the list and read
 * aloud. When speaking completes, or when recognition, the request or the answer yields nothing,
 * listening restarts. A hardware-key broadcast interrupts speech and restarts listening after a
 * chime. Two flags gate every restart: flag_ready_speek marks an answer about to be spoken, and
 * flag_destroyed marks the screen as closing.
 */
package com.norsario.xueban.act;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.WhyBack;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.SoundPlayUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.norsario.xueban.view.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActWhy extends BaseActivity implements View.OnClickListener {
    private ListView list;
    /**
     * Each entry holds one question as its key mapped to its answer; the adapter and loadSucess
     * read only the first key of each map.
     */
    private ArrayList<HashMap<String,String>> datas=new ArrayList<HashMap<String,String>>();
    private View progressContainer;
    
    private SpeechRecognizer mAsr;//识别的核心引擎
    private String mEngineType="cloud";//选择云引擎
    private AudioManager mAudioManager;
    private KeyEventReceiver mKeyEventReceiver;
    private ImageView voice_icon;
    private SpeechSynthesizer mTts;
    
    /**
     * Only logs a non-zero init code; the recognizer is still used afterwards.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                System.out.println("初始化失败,错误码："+code);
            }
        }
    };//初始化语音识别监听器
    
    private static final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";//语法、词典临时变量
    private SharedPreferences mSharedPreferences;//缓存
    private String key;
    private Gson gson;
    
    /**
     * Delayed target of the key broadcast: switches the icon to the listening state and starts a
     * new recognition session one second after the chime.
     */
    private Handler  handlerMessage=new Handler(){
    	public void handleMessage(Message msg) {
    		  voice_icon.setImageResource(R.drawable.ico_11);
    		  mAsr.startListening(mRecognizerListener);
    	};
    };
    
    private MyProgress voiceVolumn;
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        
        @Override
        public void onSpeakBegin() {

        }
        
     
        @Override
        public void onSpeakPaused() {

        }
        @Override
        public void onSpeakResumed() {

        }
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                String info) {

        }
        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }
        // Speech of an answer has ended, so the answer is no longer pending and listening resumes
        // unless the screen is closing.
        @Override
        public void onCompleted(SpeechError error) {
        	flag_ready_speek=false;
        	if(!flag_destroyed){
        		mAsr.startListening(mRecognizerListener);
        		voice_icon.setImageResource(R.drawable.ico_11);
        	}
        }
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        
        }
    };

    private GrammarListener mCloudGrammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            // Saves the built grammar id under KEY_GRAMMAR_ABNF_ID only when it is non-empty; the
            // editor is committed either way.
            if (error == null) {
                String grammarID = new String(grammarId);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                if (!TextUtils.isEmpty(grammarId))
                    editor.putString(KEY_GRAMMAR_ABNF_ID, grammarID);
                editor.commit();

            } else {
                System.out.println("语法构建失败,错误码：" + error.getErrorCode());
            }
        }
    };//云端识别
    
    /**
     * Collects text across the partial results of one recognition session until isLast, then is
     * replaced so the next session starts empty.
     */
    private StringBuffer   sbf=new StringBuffer();
    private RecognizerListener  mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Scales the reported volume by 15/30 for the bar, e.g. a volume of 20 gives
            // rint(10.0) = 10.
            voiceVolumn.setProgress((int)Math.rint((double)volume/(double)30*15));
        }
        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            if (null != result) {
               StringBuilder sb=new StringBuilder();
               try {
				// The result JSON holds a "ws" array whose items each hold a "cw" array of
				// candidates; every "w" string is concatenated in order. A JSONException keeps
				// whatever text was appended before it.
				JSONObject x = new JSONObject(result.getResultString());
				JSONArray jsonArray=new JSONArray(x.getString("ws"));
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONArray ja2=jsonArray.getJSONObject(j).getJSONArray("cw");
					for(int i=0;i<ja2.length();i++){
						 sb.append(ja2.getJSONObject(i).getString("w"));
					}
				}
			} catch (JSONException e) {
				  e.printStackTrace();
			}
               String keyWord=sb.toString();
               key=((keyWord!=null)?keyWord.trim():"");
               sbf.append(key);
            }
            // A session that produced only blank text does not reach the server; listening simply
            // restarts.
            if(isLast){
            	if(!Tools.isEmpty(sbf.toString())){
            		onReceiveWord(sbf.toString());
            		sbf=new StringBuffer();
            	}else{
            		if(!flag_destroyed){
						mAsr.startListening(mRecognizerListener);
						voice_icon.setImageResource(R.drawable.ico_11);
					}
            	}
            }
        }
        @Override
        public void onEndOfSpeech() {
        	System.out.println("结束说话");
            // Stopping here ends capture so the final result is delivered; the icon shows the idle
            // state until listening restarts.
            mAsr.stopListening();
            voice_icon.setImageResource(R.drawable.voice_input_no);
        }
        @Override
        public void onBeginOfSpeech() {
        	System.out.println("开始说话");
        }
        @Override
        public void onError(SpeechError error) {
        	System.out.println("==onError==");

        	// While an answer is pending or being spoken, errors do not restart listening;
        	// onCompleted of the synthesizer does that instead.
        	if(!flag_ready_speek){
        		if(!flag_destroyed){
        			mAsr.startListening(mRecognizerListener);
        			voice_icon.setImageResource(R.drawable.ico_11);
        		}
        	}
        }
        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }
    };//识别监听
    
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        	progressContainer.setVisibility(View.VISIBLE);
            super.onStart();
        }
        
        @Override
		public void onFinish() {
        	progressContainer.setVisibility(View.GONE);
        	super.onFinish();
		}
        
        // A 200 response whose WhyBack has error code 0 hands its datas to loadSucess, which owns
        // the next restart. Any other outcome restarts listening here and shows a toast.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content){
            if(statusCode==200&&content!=null){
            	   WhyBack back=gson.fromJson(content, WhyBack.class);
            	   if(back!=null&&back.getErrorCode()==0){
            		    loadSucess(back.getDatas());
            		    return;
            	   }
            }
            if(!flag_destroyed){
            	  mAsr.startListening(mRecognizerListener);
                  voice_icon.setImageResource(R.drawable.ico_11);
                  Tools.showToastShort(ActWhy.this, "加载失败！");
            }
            super.onSuccess(statusCode, headers, content);
        }
        
        @Override
        public void onFailure(Throwable error) {
            if(!flag_destroyed){
            	  mAsr.startListening(mRecognizerListener);
                  voice_icon.setImageResource(R.drawable.ico_11);
            }
            Tools.showToastShort(ActWhy.this, "加载失败！");
            super.onFailure(error);
        }
    };
    
    /**
     * Set by loadSucess before speaking, cleared when speech completes or a key press interrupts
     * it.
     */
    private boolean  flag_ready_speek=false;
    /**
     * Set in onDestroy and before finishing on a handled keyword, so callbacks arriving late do
     * not start the recognizer again.
     */
    private boolean   flag_destroyed=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_why);
		// The speech utility must be created before initGrammar creates the recognizer and
		// synthesizer.
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		 initView();
		 mSharedPreferences=getSharedPreferences(getPackageName(), MODE_PRIVATE);
		 gson=new Gson();
		 //初始化识别语法引擎
		 initGrammar();
		 //开始语音识别
		 mAsr.startListening(mRecognizerListener);
		 
		 mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		 // Registers the media-button receiver and listens for the "bear.action.keydown"
		 // broadcast, which drives KeyEventReceiver.
		 ComponentName  rec=new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		 mAudioManager.registerMediaButtonEventReceiver(rec);
		 mKeyEventReceiver=new KeyEventReceiver();
		 registerReceiver(mKeyEventReceiver, new IntentFilter("bear.action.keydown"));
		 SoundPlayUtils.init(this, new int[]{R.raw.audio_initiate});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IfeyVoiceWidget.CURRENT_CLASS=getClass().getName();
	}
	
	private void initView(){
		  findViewById(R.id.back).setOnClickListener(this);
		  progressContainer=findViewById(R.id.cy_connect_state_bar);
		  voiceVolumn=(MyProgress)findViewById(R.id.voice_volumn);
		  list=(ListView)findViewById(R.id.list);
	      voice_icon=(ImageView)findViewById(R.id.voice_icon);
		  list.setAdapter(adapter);
		  if(!HTTPTool.isConnectInternet(this)){
			 Tools.showToastLong(ActWhy.this, "请确认网络连接正常!");
		  }
	}
	
	private void initGrammar(){
		//初始化识别对象
		mAsr = SpeechRecognizer.createRecognizer(this, mInitListener);
		mAsr.setParameter("engine_type", mEngineType);
		mAsr.setParameter("text_encoding", "utf-8");
		mAsr.setParameter("asr_ptt", "0");//设置标点符号，设置为"0"返回结果无标点，设置为"1"返回结果有标点
		//开始构建语法
		 int ret =mAsr.buildGrammar("abnf", getString(R.string.text_isr_abnf_hint_2), mCloudGrammarListener);
		if(ret != 0){
			System.out.println("语法构建失败,错误码："+ret);
		}
		//初始化语音合成对象
		mTts = SpeechSynthesizer.createSynthesizer(this, null);
		//设置发音人
		mTts.setParameter("voice_name","xiaoyan"); 
		//设置语速
		mTts.setParameter("speed","50");
		//设置音量，范围 0~100
		mTts.setParameter("volume","100");
		//设置引擎
		mTts.setParameter("engine_type", "cloud");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	class ViewHolder{
		TextView question;
		TextView answer;
	}
	
	BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			ViewHolder holder;
			if(view==null){
				 view=getLayoutInflater().inflate(R.layout.void_list_item, null);
				  holder=new ViewHolder();
				 holder.question=(TextView)view.findViewById(R.id.question);
				 holder.answer=(TextView)view.findViewById(R.id.answer);
				 view.setTag(holder);
			}else{
				 holder=(ViewHolder)view.getTag();
			}
			  // Takes the first key of the entry's map as the question and its value as the
			  // answer.
			  Set<String> set=datas.get(position).keySet();
			  Iterator<String>  it=set.iterator();
			  String key=it.next();
			  String value=datas.get(position).get(key);
			  holder.question.setText(key);
			  holder.answer.setText(value);
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null for every position; rows are bound from datas inside getView.
			return null;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}
	};
	//处理语音识别后接收到的关键字逻辑
    private void  onReceiveWord(String word){
    	// KeyWordUtils decides whether the text is a command it handles; if it is, the screen
    	// closes instead of querying the server.
    	if(!Tools.isEmpty(word)){
    		boolean state=KeyWordUtils.handlerKeyWord(this, word);
    		if(!state){
    	    	loadData(word);
    		}else{
    			flag_destroyed=true;
    			finish();
    		}
    	}
    }
	
    private  final static String url="http://api.app.example:8080/ilesson-service/WhyServlet";
	/**
	 * Posts the recognized text as "question"; the response is handled by the handler field.
	 */
	private void loadData(String key){
		RequestParams params=new RequestParams();
		  params.put("question", key);
		  BaseHttp.client().post(url, params, handler);
	}
	
	/**
	 * Only the first returned entry is appended and spoken, as question followed by answer. An
	 * empty or null list restarts listening instead.
	 */
	private void  loadSucess(ArrayList<HashMap<String,String>>  datas){
		if(datas!=null&&!datas.isEmpty()){
			flag_ready_speek=true;
			this.datas.add(datas.get(0));
			adapter.notifyDataSetChanged();
			int index=datas.size();
			list.requestFocus();
			// Scrolls to a position equal to the number of entries returned by the server.
			list.smoothScrollToPosition(index);
			Set<String> set=datas.get(0).keySet();
			Iterator<String>  it=set.iterator();
			String key=it.next();
			String value=datas.get(0).get(key);
			mTts.startSpeaking(key+value, mSynListener);
		}else{
			if(!flag_destroyed){
				mAsr.startListening(mRecognizerListener);
				voice_icon.setImageResource(R.drawable.ico_11);
			}
		}
	}
	
    @Override
   protected void onDestroy() {
	  flag_destroyed=true;
   	  // Each engine is stopped and destroyed only while it is still listening or speaking.
   	  if( null != mAsr && mAsr.isListening()){
		// 退出时释放资源
		    mAsr.stopListening();
		    mAsr.destroy();
	  }
   	  if(mTts!=null && mTts.isSpeaking()){
   		 mTts.stopSpeaking();
   		 mTts.destroy();
   	  }
   	  unregisterReceiver(mKeyEventReceiver);
   	 super.onDestroy();
	}
	
	
	
    /**
     * Stops any answer in progress, plays sound 1 and, unless closing, queues the delayed
     * listening restart in handlerMessage.
     */
    public class KeyEventReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction=intent.getAction();
			if("bear.action.keydown".equals(intentAction)){
				// Clearing the flag first lets onError restart listening again once speech has
				// been interrupted.
				flag_ready_speek=false;
				mTts.stopSpeaking();
				SoundPlayUtils.play(1);
				 if(!flag_destroyed){
					 handlerMessage.sendEmptyMessageDelayed(0, 1000);
				 }
			}
		}
    	
    }
	
}
