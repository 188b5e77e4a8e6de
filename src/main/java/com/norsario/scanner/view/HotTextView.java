/*
 * One tappable region on an EnPageView, built as a bordered box with a hidden translation label
 * below it. bind must come before setLayout, which reads the hot's text. Each tap first makes this
 * view the page's current one, then alternates by count. Even counts flash the box and play the
 * English audio; odd counts show the translation and play the Chinese audio, each through
 * Tools.playInThread.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsario.scanner.model.Hot;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

public class HotTextView extends FrameLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Public so EnPageView can reset it to 0 when another hot becomes current.
	 */
	public int clickCount;
	public int count = 0;
	private EnPageView page;
	private TextView text;
	private TextView text_zh;
	private Hot hot;

	public HotTextView(Context context) {
		super(context);
	}

	public void bind(EnPageView page, Hot hot) {
		this.page = page;
		this.hot = hot;
		
		setOnClickListener(this);
	}

	public void showTextZh(int visibility) {
		text_zh.setVisibility(visibility);
	}

	public void setLayout(int mWidth, int mHeigth, int leftMargin, int topMargin) {
		
		
		// The outer frame is mWidth wide and wraps its height, so the translation below the box
		// fits inside it.
		LayoutParams lp_hot_view = new LayoutParams(mWidth, LayoutParams.WRAP_CONTENT); //备注: width,height对应着px单位;
		lp_hot_view.gravity = Gravity.LEFT;
		lp_hot_view.leftMargin = leftMargin;
		lp_hot_view.topMargin = topMargin;
		setLayoutParams(lp_hot_view);
		
		
		text = new TextView(getContext());
		LayoutParams lp = new LayoutParams(mWidth, mHeigth); //备注: width,height对应着px单位;
		
		text.setBackgroundResource(R.drawable.pt_boder_alive);
		text.setLayoutParams(lp);
		
		addView(text);

		text_zh = new TextView(getContext());
		text_zh.setScrollContainer(true);
		text_zh.setMovementMethod(ScrollingMovementMethod.getInstance());
		text_zh.setTextColor(Color.WHITE);
		text_zh.setText(hot.getDetail().getContent_zh());
		text_zh.setBackgroundResource(R.drawable.pt_boder_zh);
		text_zh.setOnClickListener(new View.OnClickListener() {
			
			// Tapping the translation hides it without changing clickCount.
			@Override public void onClick(View v) {
				showTextZh(View.GONE);
			}
		});
		LayoutParams lp_zh = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// A top margin equal to the box height places the translation directly beneath it. It is
		// at least as wide as the box and starts hidden.
		lp_zh.topMargin = mHeigth;
		text_zh.setMinWidth(mWidth);
		text_zh.setTextSize(16);
		text_zh.setLayoutParams(lp_zh);
		text_zh.setVisibility(View.GONE);
		text_zh.setPadding(5, 0, 0, 0);
		addView(text_zh);
	}

	@Override
	public void onClick(View v) {
		page.setCurrentHotTextView(this);
		// Example: the first tap (count 0) plays English; the second (1) shows the translation and
		// plays Chinese; the third plays English again.
		if (clickCount%2==0) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha));
			Tools.playInThread( "http://media.example" + hot.getDetail().getVoice_en());
		}else {
			showTextZh(View.VISIBLE);
			Tools.playInThread("http://media.example" + hot.getDetail().getVoice_zh());
		}
		clickCount++;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
}
