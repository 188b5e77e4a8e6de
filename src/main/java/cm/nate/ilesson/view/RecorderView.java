package cm.nate.ilesson.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import cm.nate.ilesson.utils.FileTool;

import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Recorder;
import com.talmetra.diandu.R;

import java.io.File;

/**
 * The record panel of the English player: record the user's voice to
 * .resource_not_delete/recorder.mp3, stop, and play it back. It slides in and out from the right.
 */
public class RecorderView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	private View record, stop, play;
	private Chronometer time;
	private String file;
	private Recorder recorder;

	public RecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.recorder_view, this);
		record = findViewById(R.id.record);
		stop = findViewById(R.id.stop);
		play = findViewById(R.id.play);
		time = (Chronometer) findViewById(R.id.record_time);
		record.setOnClickListener(this);
		stop.setOnClickListener(this);
		play.setOnClickListener(this);
		file = FileTool.getDir(context, "/.resource_not_delete") + "/recorder.mp3";
		stop.setEnabled(false);
		play.setEnabled(new File(file).exists());
	}

	/** Slides the panel in (show) or out; out it ends gone. */
	public void startAnimation(boolean show) {
		if (show) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_to_center));
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.center_to_right);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		if (v == record) {
			Player.newInstance().finish();
			recorder = Recorder.newInstance();
			recorder.start(file);
			time.setBase(SystemClock.elapsedRealtime());
			time.start();
			record.setEnabled(false);
			stop.setEnabled(true);
			play.setEnabled(false);
		} else if (v == stop) {
			stopRecord();
		} else if (v == play) {
			stopRecord();
			Player player = Player.newInstance();
			player.registerListener(this);
			player.play(file);
			play.setEnabled(false);
		}
	}

	private void stopRecord() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		time.stop();
		record.setEnabled(true);
		stop.setEnabled(false);
		play.setEnabled(new File(file).exists());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		play.setEnabled(true);
	}

	/** The screen goes: a recording in progress is ended. */
	public void onPause() {
		if (recorder != null) {
			stopRecord();
		}
	}
}
