/*
 * Plays each of the host's listen items in turn and unlocks the host's pager once every item has
 * been heard. A tap on a cell marks it, records its position and streams its voice. When that
 * finishes, the voice is replayed once after 4 seconds; after the second playback, nextHandler
 * clicks the next visible cell 6 seconds later, so one tap walks through the rest of the grid. The
 * first onResume starts the walk by clicking the first cell 8 seconds later, and after the last
 * item a bundled sound is played. onDestroy stops playback and sets destory, which turns every
 * pending handler message into a no-op.
 */
package com.norsario.scanner.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.scanner.BaseListen;
import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.utils.Player;
import com.norsario.xueban.R;

import java.util.HashMap;

public class ListenFragment extends Fragment {
	private BaseListen listenActivity;
	private GridView grid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v  = inflater.inflate(R.layout.zh_listen_view, null);
		setupView(v);
		return v;
	}
	@Override
	public void onAttach(Activity activity) {
		listenActivity = (BaseListen) activity;
		super.onAttach(activity);
	}
	private void setupView(View v) {
		TextView title = (TextView) v.findViewById(com.talmetra.arena.R.id.title);
		grid = (GridView) v.findViewById(R.id.grid);
		title.setText(listenActivity.title);
		grid.setAdapter(adapter);
	}
	
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return listenActivity.items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(listenActivity).inflate(R.layout.listen_text, null);
				convertView.setTag(convertView);
			}
			
			final TextView v = (TextView) convertView;
			final ZhBookListenItem item = listenActivity.items.get(position);
			if (item.selected) {
				v.setTextColor(Color.WHITE);
				v.setBackgroundResource(R.drawable.text_border_selected);
			}else {
				v.setTextColor(Color.BLACK);
				v.setBackgroundResource(R.drawable.text_border);
			}
			v.setText(item.getQustion());
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					item.selected = true;
					// The map works as a set of heard positions: tapping an item again overwrites
					// its entry, so size equals the number of distinct items heard. Example: with
					// 4 items, taps on 0, 1, 1, 2 and 3 reach size 4 only at the tap on 3.
					map.put(Integer.valueOf(position), Integer.valueOf(position));
					// paging is unlocked once every item has been heard
					if (map.size() == listenActivity.items.size()) {
						listenActivity.pager.setNoScroll(false);
					}				
					v.setBackgroundResource(R.drawable.text_border_selected);
					v.setTextColor(Color.WHITE);
					// Setting flag_once before play makes the completion listener ask for the
					// single replay instead of moving on to the next item.
					flag_once = true;
					current_voice = item.getVoice();
					play(item.getVoice(),position);
				}
			});
			return v;
		}
	};
	
	private String current_voice;
	private boolean flag_once = false;
	// moves on to the next item, or plays the closing sound after the last one
	private Handler nextHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (destory) {
				return;
			}
			if (msg.what < listenActivity.items.size()-1) {
				// msg.what is the adapter position of the item just played. Subtracting the first
				// visible position turns position+1 into a child index. Example: item 3 done and
				// first visible 2, so child 2 is clicked. If the next item is scrolled out of
				// view, the result is null and the walk stops there.
				View next = grid.getChildAt(msg.what+1 - grid.getFirstVisiblePosition());
				if (next != null) {
					next.performClick();
				}
			}else {
				play(R.raw.d_2_1);
			}
		}
	};
	private boolean destory = false;
	private HashMap<Integer,Integer> map = new HashMap<Integer, Integer>();
	// replays the current voice a second time
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (destory) {
				return;
			}
			String voice = (String)msg.obj;
			// Replays only if no other item was tapped during the 4 second wait, because a new tap
			// replaces current_voice. flag_once is then cleared, so the next completion hands over
			// to nextHandler.
			if (voice.equals(current_voice)) {
				play(voice,msg.what);
				flag_once = false;
			}
		}
	};
	private void play(final String voice ,final int index) {
		// Streaming runs on a new thread. The completion callback posts to handlers created along
		// with the fragment, so the follow-up work runs on the thread that created them, not on
		// the player's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Player.newInstance().play("http://d.audio-cdn.example"+voice);
				Player.newInstance().registerListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (flag_once) {
							handler.sendMessageDelayed(handler.obtainMessage(index, voice), 4_000);
						}else {
							nextHandler.sendMessageDelayed(nextHandler.obtainMessage(index), 6_000);
						}
					}
				});
			}
		}).start();
	}
	
	private void play(int resId) {
		// Releases any bundled sound still held before creating the next one, so mediaPlayer keeps
		// at most one player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(listenActivity, resId);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				// The field is cleared only if it still points at this player; a newer player
				// created by a later call is left alone.
				if (mediaPlayer == mp) {
					mediaPlayer = null;
				}
			}
		});
		mediaPlayer.start();
	}
	
	boolean flag_start = false;
	@Override
	public void onResume() {
		// flag_start limits the 8 second auto-start to the first resume of this instance; later
		// resumes do not restart the walk.
		if (!flag_start) {
			flag_start = true;
			Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					if (destory) {
						return;
					}
					if (listenActivity.items != null && !listenActivity.items.isEmpty()) {
						grid.getChildAt(0).performClick();
					}
				}
			};
			handler.sendMessageDelayed(handler.obtainMessage(), 8_000);
		}
		super.onResume();
	}
	MediaPlayer mediaPlayer;
	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Unregistering the completion listener and setting destory break the replay and next-item
		// chain. Messages already queued return at once in handleMessage.
		Player.newInstance().registerListener(null);
		Player.newInstance().finish();
		destory = true;
		super.onDestroy();
	}
}
