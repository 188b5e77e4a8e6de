/*
 * Menu screen that creates the shared SoundPlayer pool on start and opens either ArenaMainActivity
 * or PoemActivity through two click handlers. Leaving with back releases the pool, so
 * SoundPlayer.init has to run again before any sound can play.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmetra.arena.MusicTools.SoundPlayer;

public class UserSwitchActivity extends Activity {
	
	private TextView title_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_user_switch);
		
		initViews();
		init();
	}
	private void initViews(){
		title_bar=(TextView) findViewById(R.id.title_bar);
	}
	
	void init(){
		SoundPlayer.init(this);
		title_bar.setText("学习擂台");
	}
	
	/**
	 * Takes a View so it can serve as an onClick handler; nothing in this class calls it directly.
	 */
	public void toSubject(View view){
		Intent mainIntent=new Intent(this, ArenaMainActivity.class);
		startActivity(mainIntent);
	}
	
	public void toPoem(View view){
		Intent mainIntent=new Intent(this, PoemActivity.class);
		startActivity(mainIntent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SoundPlayer.Releasesoundplayer();
	}
	
	
}
