/*
 * A list row that plays one audio file, showing its number, name, length and a seek bar, with a
 * toggle that starts and stops playback. The constructor prepares a MediaPlayer only to read the
 * duration. Checking the toggle builds a fresh Player, tells the hosting activity this row is
 * current, and starts a thread that posts the position to the handler. Unchecking stops and
 * releases the player. The shared flag_play gates the polling thread, the handler and the seek bar
 * listener.
 */
package com.norsario.xueban.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsario.xueban.R;
import com.norsario.xueban.act.MusicPlayerNew;

@SuppressWarnings("deprecation")
public class ListenItem extends LinearLayout implements
		MediaPlayer.OnCompletionListener {
	/**
	 * Bound to the thread that constructs this view; msg.what carries the position in
	 * milliseconds, and messages arriving after stopPlay are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (flag_play)
				seekBar.setProgress(msg.what);
		}
	};

	private MusicPlayerNew cx;
	private View top_container, bottom_container;
	private TextView name;
	private String path;
	private int position;
	private SeekBar seekBar;
	public ToggleButton btn;
	private Player player;

	public ListenItem(Context context) {
		super(context);
	}

	public ListenItem(Context context, int position, String path) {
		this(context);

		// The context must be a MusicPlayerNew, or this cast throws ClassCastException.
		this.cx = (MusicPlayerNew) context;
		this.position = position;
		this.path = path;
		player = new Player(path);

		addView();
		// Released once the duration is read; startPlay() prepares a fresh player when needed.
		player.mp.release();
		player = null;
	}

	private void addView() {
		View view = cx.getLayoutInflater()
				.inflate(R.layout.listen_list_item, null);

		top_container = view.findViewById(R.id.listen_item_top_container);
		bottom_container = view.findViewById(R.id.listen_item_bottom_container);

		TextView index = ((TextView) view.findViewById(R.id.index));
		name = (TextView) view.findViewById(R.id.name);
		TextView time = (TextView) view.findViewById(R.id.time);
		int length = player.getDuration();
		// Example: 125000 ms gives sec 125, shown as "2:05"; the padding keeps seconds at two
		// digits.
		int sec = length / 1000;
		time.setText(""
				+ sec / 60
				+ ":"
				+ (sec % 60 < 10 ? "0" + sec % 60 : sec % 60));

		seekBar = (SeekBar) view.findViewById(R.id.seek);
		// Progress is in milliseconds, the same unit seekTo takes.
		seekBar.setMax(length);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Handler updates also land here with fromUser false, so only user drags seek;
				// while stopped, any move snaps back to 0.
				if (!flag_play)
					seekBar.setProgress(0);
				else if (fromUser)
					player.seekTo(progress);
			}
		});

		btn = (ToggleButton) view.findViewById(R.id.start);
		view.findViewById(R.id.toggle_container).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// A click anywhere in the container flips the toggle and fires the
						// listener below.
						btn.performClick();
					}
				});
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				btn.setChecked(isChecked);
				btn.setBackgroundResource(isChecked ? R.drawable.listen_toggle_pause
						: R.drawable.listen_toggle_start);
				if (isChecked)
					startPlay();
				else
					stopPlay();
			}
		});

		index.setText("" + (position + 1));
		name.setText(getNameFromPath(this.path));

		addView(view);
	}

	private String getNameFromPath(String path) {
		// Example: "/sdcard/a/song.mp3" gives "song.mp3", then "song"; with no slash, lastIndexOf
		// returns -1 and the whole string is kept.
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.contains("."))
			name = name.substring(0, name.lastIndexOf("."));
		return name;
	}

	private boolean flag_play;

	private void startPlay() {
		flag_play = true;

		top_container.setSelected(true);
		bottom_container.setSelected(true);
		name.setSelected(true);

		cx.setCurrent(position, this);

		// stopPlay leaves player null, so every start after a stop prepares a new MediaPlayer.
		if (player == null)
			player = new Player(path);
		player.start();
	}

	private void stopPlay() {
		flag_play = false;
		seekBar.setProgress(0);

		top_container.setSelected(false);
		bottom_container.setSelected(false);
		name.setSelected(false);

		player.stop();
	}

	public void reset() {
		btn.setChecked(false);
	}

	public void onCompletion(MediaPlayer mp) {
		// Unchecking the toggle runs stopPlay, releasing the player before the activity moves on.
		reset();
		cx.next();
	}

	class Player {
		MediaPlayer mp = new MediaPlayer();
		boolean prepared;

		Player(String path) {
			mp.setOnCompletionListener(ListenItem.this);
			try {
				mp.setDataSource(path);
				mp.prepare();
				// Stays false if setDataSource or prepare throws, and start then does nothing.
				prepared = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void seekTo(int seek) {
			mp.seekTo(seek);
		}

		int getDuration() {
			return mp.getDuration();
		}

		void start() {
			if (!prepared)
				return;
			mp.start();

			// Reports the playback position to the handler every half second while playing
			new Thread(new Runnable() {
				public void run() {
					try {
						// Once flag_play goes false, the thread may sleep up to another 500 ms
						// before exiting.
						while (flag_play) {
							Thread.sleep(500);
							// Locks the same Player as stop, so mp is not read between its release
							// and being set to null.
							synchronized (Player.this) {
								if (mp != null)
									handler.sendEmptyMessage(mp.getCurrentPosition());
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		void stop() {
			synchronized (this) {
				if (prepared)
					mp.stop();
				mp.reset();
				mp.release();
				mp = null;
			}
			// Clears the outer field so the next startPlay builds a new Player.
			player = null;
		}
	}
}
