/*
 * Runs a timed single-choice quiz. The question URL comes from the launching Intent, is fetched
 * asynchronously, parsed with Gson into VideoExciseModel, and shown one question at a time through
 * VideoTrainAdapter. Tapping an option makes the adapter post MSG_CORRECT or MSG_WRONG to
 * mHandler, which marks the option, plays a sound and animation, records the answer, advances
 * mCurrentIndex and, three seconds later, posts MSG_REFRESH so setList shows the next question.
 * Past the last question, setList opens VideoTrainResult, whose reply either exits with EXIT_FLAG
 * or restarts with RETRY_FLAG.
 */
package net.talmetra.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmetra.game.utils.SoundPlayer;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.talmetra.wordlearn.util.Anim;

import org.apache.http.Header;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class VideoTrain extends Activity implements View.OnClickListener,XuebanPlayer.OnFinshListener {

	public static final int DIALOG_LONDING=1;
	private List<String>mItems;
	private TextView mTittleTV,mCurrentIndexTV,mTotalTV,mQuestionTV;
	private Chronometer mTime;
	private ListView mListView;
	private int mCurrentIndex;
	private ExciseSingleChoiceModel mCurrentExcise;
	private List<ExciseSingleChoiceModel> mExcises;
	private AnimationDrawable ratingAnim;
	private ImageView imageView;
	private  String [] mAnswer;
	public static final String EXIT_VIDEO="exit_video";
	private long startTime;
	/**
	 * Static, so every instance shares one value and each launch overwrites it.
	 */
	public static String JSON_URL;
	private VideoExciseModel mVideoExciseModel;
	/**
	 * Values read back from the result screen's result_data extra; EXIT_FLAG is also passed on to
	 * this Activity's own caller.
	 */
	public static final int RETRY_FLAG=0x0064;
	public static final int EXIT_FLAG=0x0063;
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			// onCreate also shows this dialog; showDialog with the same id reuses one managed
			// dialog, which removeDialog later dismisses.
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && content != null
					&& !"".equals(content)) {
				// Renames the server's rows key to mExcises so Gson maps the list to that name; a
				// plain text replace changes that text anywhere in the body.
				content = content.replace("\"rows\":", "\"mExcises\":");
				Gson gson = new Gson();
				mVideoExciseModel = gson.fromJson(content,
						VideoExciseModel.class);
				mExcises=mVideoExciseModel == null ? null : mVideoExciseModel.getmExcises();
				if (mVideoExciseModel != null && mExcises != null
						&& !mExcises.isEmpty()){
					TITTLE=mVideoExciseModel.getPointTitle()==null?"过关测试":mVideoExciseModel.getPointTitle();
					mTittleTV.setText(TITTLE);
					mTotalTV.setText("/"+mExcises.size());
					// Both arrays are indexed by mCurrentIndex: mAnswer holds each question's
					// correct letter as it is shown, mResult the letter given.
					mResult=new String[mExcises.size()];
					mAnswer=new String[mExcises.size()];
					setList();
					startTime();
				} else {
					removeDialog(DIALOG_LONDING); 
					Tools.showToastLong(VideoTrain.this, "请求失败！");
				}
			} else {
				Tools.showToastLong(VideoTrain.this, "请求失败！");
			}
			// Runs for every outcome of this callback, so the dialog also goes away after a
			// successful parse.
			removeDialog(DIALOG_LONDING); 
			super.onSuccess(statusCode, headers, content);
		}
		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING); 
			Tools.showToastLong(VideoTrain.this, "请求失败！");
			removeDialog(DIALOG_LONDING); 
			super.onFailure(error);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_train);
		loadData();
		initView();
		// The player's finish callback, onFinish, stops the rating animation.
		player=new XuebanPlayer(this);
		player.setFinshListener(this);
		showDialog(DIALOG_LONDING, null);
	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView(){
		mTittleTV=(TextView) findViewById(R.id.train_tittle);
		mCurrentIndexTV=(TextView) findViewById(R.id.train_current_index);
		mTotalTV=(TextView) findViewById(R.id.train_count_total);
		mQuestionTV=(TextView) findViewById(R.id.train_question);
		mTime=(Chronometer) findViewById(R.id.train_count_chronometer);
		mListView=(ListView) findViewById(R.id.train_item_listview);
		// The adapter keeps this same mItems list, so setList refills it in place and calls
		// notifyDataSetChanged; false selects the tappable quiz mode.
		mAdapter=new VideoTrainAdapter(this, mItems, mHandler,mImageGetter,false);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));//去除listview item被选中变色问题  
		// Permits network work on the main thread, which mImageGetter does because Html.fromHtml
		// calls it synchronously to download images.
		StrictMode.ThreadPolicy policy=new   
		        StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);
		findViewById(R.id.video_train_back_btn).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.img_anim);
		
	}
	private XuebanPlayer player;
	private String[] mResult;
	private int mCorrectCount;
	private VideoTrainAdapter mAdapter;
	private void loadData(){
		mItems=new ArrayList<String>();
		JSON_URL=getIntent().getStringExtra("url");
		BaseHttp.client().get(JSON_URL, handler);
	}
	public static String TITTLE;
	/**
	 * The animation loops, because one-shot is turned off, until stopAnim runs when a sound
	 * finishes.
	 */
	private void startAnim(int which){//which<2: good animation, which==2: well animation, which>2: bad animation
		int id=R.anim.xueban_well;
		if(which>2){
			id=R.anim.xueban_bad;
		}else if(which<2){
			id=R.anim.xueban_good;
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(id);
		ratingAnim = (AnimationDrawable) imageView.getDrawable();
		ratingAnim.setOneShot(false);
		ratingAnim.start();
	}
	private void stopAnim(){
		if(ratingAnim!=null&&imageView!=null){
			ratingAnim.stop();
			imageView.setVisibility(View.GONE);
		}
	}
	static final int MSG_CORRECT=0x0004;
	static final int MSG_WRONG=0x0005;
	static final int MSG_REFRESH=0x0006;
	private void setList(){
		
		if(mCurrentIndex>=mExcises.size()){//test is over!
			mTime.stop();
			// Elapsed seconds are split into minutes and seconds: 135 s gives 2 and 15, shown with
			// both parts, while 45 s shows seconds only.
			int usetime=(int) (System.currentTimeMillis()-startTime)/1000;
			int m=(usetime/60);
			int s=(usetime%60);
			String usetimeS="用时：";
			if(m>0){
				usetimeS+=m+"分"+s+"秒";
			}else{
				usetimeS+=s+"秒";
			}
			Intent intent=new Intent(this,VideoTrainResult.class);
			intent.putExtra("usetime", usetimeS);
			intent.putExtra(ANSWER_LIST,mAnswer);
			intent.putExtra(RESULT_LIST,mResult);
			intent.putExtra("train_total", mExcises.size());
			intent.putExtra("train_right", mCorrectCount);
			// onActivityResult ignores this request code and reads only the result_data extra.
			startActivityForResult(intent, 9);
			return;
		}
		mCurrentExcise=mExcises.get(mCurrentIndex);
		
		String answer=mCurrentExcise.getItemAnswer();
		// The correct letter is stored before the user answers, so mAnswer fills as questions are
		// shown.
		mAnswer[mCurrentIndex]=answer;
		mItems.clear();
		mItems.add(mCurrentExcise.getChoiceAContent());
		mItems.add(mCurrentExcise.getChoiceBContent());
		// A and B are always added, C and D only when non-null, so a question has two to four
		// options and positions match the letters A to D.
		if(mCurrentExcise.getChoiceCContent()!=null)
		mItems.add(mCurrentExcise.getChoiceCContent());
		if(mCurrentExcise.getChoiceDContent()!=null)
		mItems.add(mCurrentExcise.getChoiceDContent());
		mQuestionTV.setText(mCurrentExcise.getItemContent());
		mListView.setLayoutAnimation(new Anim().getController(200));
		int index=mCurrentIndex+1;
		mCurrentIndexTV.setText(index+"");
		// Replaces the plain text set above with numbered HTML, turning literal backslash-n
		// sequences into line breaks and loading img sources through mImageGetter.
		mQuestionTV.setText(Html.fromHtml(index+"."+mCurrentExcise.getItemContent().replace("\\n","<br>"), mImageGetter, null));
		// Re-enables taps that the handler disabled on the last answer. setAnswer must come after
		// the mItems refill, because it looks up the option text by letter.
		mAdapter.setCanTouch(true);
		mAdapter.setAnswer(answer);
		mAdapter.notifyDataSetChanged();
	}
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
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
    public Dialog makeLoadingDialog() {
        final Dialog dlg = new Dialog(VideoTrain.this, com.talmetra.diandu.R.style.dialog_no_background);
        View dlgContent = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
        TextView tv = (TextView)dlgContent.findViewById(com.talmetra.diandu.R.id.dialog_text);
        tv.setText("正在加载...");
        dlg.setContentView(dlgContent);
        return dlg;
    }
    private Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Every message disables taps, MSG_REFRESH included; setList turns them back on unless
    		// the quiz is over.
    		mAdapter.setCanTouch(false);
    		switch (msg.what) {
			case MSG_CORRECT://mark the number of correct
				((TextView)msg.obj).setBackgroundResource(R.drawable.video_train_item_circle_right);
	    		player.playById(R.raw.pj1);
	    		startAnim(1);
	    		if(mCurrentIndex<mExcises.size()){
	    			// On a correct answer, the correct letter is recorded as the one given.
	    			mResult[mCurrentIndex]=mAnswer[mCurrentIndex];
	    		}
				mCorrectCount++;
				mCurrentIndex++;
				// The delay lets the mark, sound and animation show before the next question;
				// onDestroy removes any pending refresh.
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 3*1000);
				break;
			case MSG_WRONG:
				TextView tv=(TextView)msg.obj;
				int arg=msg.arg1;
				// arg1 is the tapped position, turned into its letter: position 2 gives C.
				mResult[mCurrentIndex]=getSelect(arg);
				tv.setBackgroundResource(R.drawable.video_train_item_circle_wrong);
				player.playById(R.raw.pj2);
				startAnim(3);
				mCurrentIndex++;
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 3*1000);
				break;
			case MSG_REFRESH:
				setList();
				break;
			default:
				break;
			}
    		
    	}
    };
    /**
     * Called by Html.fromHtml for each img tag. It downloads the image on the calling thread and
     * sets bounds five times the intrinsic size, so a 40×20 image is drawn at 200×100. A bad URL
     * or read error returns null.
     */
    Html.ImageGetter mImageGetter=new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;  
	        URL url;  
	        InputStream is = null;
	        try {  
	            url = new URL(source);  
	            is = url.openStream();
	            drawable = Drawable.createFromStream(is, null);  // 获取网路图片  

	            if (drawable != null) {
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*5,   
	                    drawable.getIntrinsicHeight()*5);  
	            }
	               
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }  
	          
	        return drawable; 
		}
	};
	static final String ANSWER_LIST="answer_list";
	static final String RESULT_LIST="result_list";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If no data comes back, this Activity finishes.
		if(data==null){
			finish();
			return;
		}
		int type=data.getIntExtra("result_data", 0);
		switch (type) {
		case EXIT_FLAG:
			Intent intent=new Intent();
			intent.putExtra("result_data", EXIT_FLAG);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case RETRY_FLAG:
			// Retry resets the counters and chronometer base and shows the first question again;
			// the existing mResult and mAnswer arrays are overwritten as the quiz repeats.
			mCorrectCount=0;
			mCurrentIndex=0;
			mTime.setBase(SystemClock.elapsedRealtime());
			setList();
			startTime();
			break;
		default:
			break;
		}
	}
	private void  startTime(){
		startTime=System.currentTimeMillis();
		mTime.start();
	}
	@Override
	public void onStartOnlineVoice() {
		
	}
	@Override
	public void onFinish(int index, boolean right) {
		stopAnim();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// SoundPlayer is set up here and released in onStop, so it is held only while the Activity
		// is visible.
		SoundPlayer.init(this);
	}
	@Override
    protected void onStop() {
        super.onStop();
        SoundPlayer.Releasesoundplayer();
    }
	@Override
	protected void onDestroy() {
		// Drops a pending MSG_REFRESH, so setList cannot run after the Activity is destroyed.
		mHandler.removeMessages(MSG_REFRESH);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	/**
	 * Maps positions 0 to 3 to A to D; any other value gives an empty string.
	 */
	private String getSelect(int arg){
		String select = "";
		switch (arg) {
		case 0:
			select="A";
			break;
		case 1:
			select="B";
			break;
		case 2:
			select="C";
			break;
		case 3:
			select="D";
			break;			
		}
		return select;
	}
}
