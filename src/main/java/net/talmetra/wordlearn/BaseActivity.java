/*
 * Base for the word-learning screens: it hides the title bar, gives each activity its own Player,
 * and sorts the screen density into the shared LEVEL bucket. Clicks go through onClick, which
 * pauses audio before handing the view to the subclass's widgetClick. Resume and pause are
 * reported to StatService, and playback is paused again when the activity stops.
 */
package net.talmetra.wordlearn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;

import net.talmetra.wordlearn.player.Player;

@SuppressLint("Registered")
public abstract class BaseActivity extends Activity implements View.OnClickListener{
	
	public static final int MDPI = 1; // mdpi 160dpi
	public static final int HDPI = 2; // hdpi 240dpi
	public static final int XHDPI = 3; // xhdpi 320dpi
	public static final int XXHDPI = 4; // xxhdpi 480dpi
	/**
	 * Static and shared by every activity; each onCreate overwrites it with the current display's
	 * bucket.
	 */
	public static int LEVEL = 0;// 表明屏幕密度的标签
	
	public Player mPlayer;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, so subclasses set their layout only after calling
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		
		mPlayer = new Player(this.getApplicationContext());
		
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 float density = dm.density;
		// 屏幕密度为：density
		 LEVEL = MDPI;
		// Example: density 1.5 gives HDPI and 3.0 gives XXHDPI. A density of 0.75 or less matches
		// no branch and stays MDPI.
		if (density > 0.75 && density <= 1.25) {
			LEVEL = MDPI;
		} else if (density > 1.25 && density <= 1.75) {
			LEVEL = HDPI;
		} else if (density > 1.75 && density <= 2.25) {
			LEVEL = XHDPI;
		} else if (density > 2.25) {
			LEVEL = XXHDPI;
		}	
		
	}
	
	/**
	 * 初始化控件
	 */
	public abstract void initWidget();
	
	public abstract void widgetClick(View v);
	
	@Override
	public void onClick(View view) {
		// Any tap stops current playback before the subclass handles it.
		mPlayer.pause();
		widgetClick(view);
	}
	/**
	 *  百度统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		mPlayer.pause();
	}
}
