/*
 * Base screen for the listening drills, holding the request queue, the voice helper, the row-in
 * animation and the right and wrong tallies that subclasses share. Subclasses assign the widget
 * fields in initWidget, handle clicks in widgetClick and receive every mHandler message by
 * overriding OnHandleMessage. playRight and playError score an answer and queue NEXT_TRAIN three
 * seconds later, which the subclass handles to move on.
 */
package net.talmetra.listentrain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.talmetra.diandu.R;
import com.talmetra.game.utils.SoundPlayer;

import net.talmetra.listentrain.util.CacheHelper;
import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.listentrain.view.HeadView;

public abstract class ListenBaseActivity extends Activity implements View.OnClickListener{
	public HeadView mHeadView;
	public ListView mListView;
	public TextView mWordCountTV;
	
	public RequestQueue mQueue;
	
	public VoiceHelper mVoiceHelper;
	
	public Animation animation;
	
	public LayoutAnimationController controller;
	
	public int mRightCount = 0;
	
	public int mWrongCount = 0;
	
	public boolean train_again = false;
	
	public static final int DIALOG_LONDING = 1;//加载提示
	
	public static final int NEXT_TRAIN = 100;
	
	public static boolean listen_again = false;//再听一次
	
	/**
	 * Created during construction on the UI thread, so posted messages reach OnHandleMessage on
	 * that thread.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			OnHandleMessage(msg);
		}
	};
	
	public abstract void initWidget();
	
	public abstract void widgetClick(View view);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		mVoiceHelper = new VoiceHelper(this);
		
		// Rows grow from zero width and one tenth height to full size over 180 ms.
		animation = new ScaleAnimation(0, 1.0f, 0.1f, 1.0f);
		animation.setDuration(180);
		// A delay of 1.0 times the animation length starts each row after the one before it, 180
		// ms apart.
		controller = new LayoutAnimationController(animation, 1.0f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
	}
	@Override
	public void onClick(View v) {
		widgetClick(v);
	}
	
	public void OnHandleMessage(Message msg){
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public Dialog onCreateDialog(int id,Bundle datas) {
		
		Dialog dialog = null;

		switch (id) {
		// Opened by showDialog(1) and closed by removeDialog(1) elsewhere, where the literal 1
		// equals this constant.
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id,datas);
			break;
		}
		return dialog;
	}
	
	/**
	 * Plays at once when the file is cached; otherwise CacheHelper, given mHandler, takes over,
	 * and a subclass message case starts playback.
	 */
	public void playVoice(String url){
		CacheHelper cacheHelper = new CacheHelper(this, mHandler, url, 0);
		if(cacheHelper.FileExists(url)){
			// Only this cached path closes the loading dialog here.
			removeDialog(1);
			mVoiceHelper.executeTask(url);
		}else{
			cacheHelper.executeTask();
		}
	}
	
	public Dialog makeLoadingDialog() {

		Dialog dialog = null;
		dialog = new Dialog(this, R.style.dialog_no_background);
		LayoutInflater inflater = getLayoutInflater();
		View singleChoiceLayout = inflater.inflate(R.layout.progress_dialog,
				null);

		TextView titleTV = (TextView) singleChoiceLayout
				.findViewById(R.id.dialog_text);
		titleTV.setText("正在加载...");
		dialog.setContentView(singleChoiceLayout);

		return dialog;
	}
	
	/**
	 * Subclasses must assign mHeadView before any answer arrives, or this call has no view to
	 * update.
	 */
	public void playRight(){
		mRightCount++;
		mHeadView.setRightCount(mRightCount);
		mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 3000);
	}
	
	public void playError(){
		mWrongCount++;
		mHeadView.setErrorCount(mWrongCount);
		mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 3000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The sound player is set up on every start and released on every stop, so it exists only
		// while the screen is visible.
		SoundPlayer.init(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SoundPlayer.Releasesoundplayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue made in onCreate.
		mQueue.stop();
	}
}
