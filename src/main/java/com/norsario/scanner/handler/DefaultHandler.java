/*
 * Routes a link from the default servlet by its tp value. tp=1 opens MusicPlayer with a media path
 * built from k. Any other value, or none, opens the whole link in MyWebView. Dispatch runs inside
 * the constructor.
 */
package com.norsario.scanner.handler;

import android.content.Context;
import android.content.Intent;

import com.norsario.scanner.act.MusicPlayer;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.utils.UrlTool;

public class DefaultHandler {
	
	private static final String ARGS_TYPE = "tp";
	private static final String ARGS_KEY = "k";
	
	private static final String TYPE_MUSIC = "1";
	
	private String content;
	private Context cx;
	
	public DefaultHandler(Context cx , String content) {
		this.cx = cx;
		this.content = content;
		handle();
	}
	
	private void handle(){
		if(TYPE_MUSIC.equals(UrlTool.getValue(content,ARGS_TYPE))){
			startMusic();
		}else{
			startWebView();
		}
	}
	
	/**
	 * 启动音乐播放器
	 */
	private void startMusic(){
		Intent it = new Intent(cx, MusicPlayer.class);
		String value = UrlTool.getValue(content, ARGS_KEY);
		it.putExtra("path", "http://d.app.example" + value);
		cx.startActivity(it);
	}
	
	/**
	 * 启动webview
	 */
	private void startWebView(){
    	Intent i = new Intent(cx, MyWebView.class);
		i.putExtra("url", content);
		cx.startActivity(i);
    }
}
