/*
 * Shows the idiom menu, whose three buttons each play the image animation and then open the study,
 * chain or test activity.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;

public class ActChengYuMenu extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chengyu_menu);
		setupView();
	}

	private void setupView() {
		findViewById(R.id.cy_menu_btn_a).setOnClickListener(click);
		findViewById(R.id.cy_menu_btn_b).setOnClickListener(click);
		findViewById(R.id.cy_menu_btn_c).setOnClickListener(click);
	}

	/**
	 * A new Intent is built per click; the switch only sets its target class, and startActivity
	 * runs after the switch whichever registered button was pressed.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent=new Intent();
			Animation anim = AnimationUtils.loadAnimation(ActChengYuMenu.this, R.anim.image);
			v.startAnimation(anim);
			switch (v.getId()) {
			case R.id.cy_menu_btn_a:
				intent.setClass(ActChengYuMenu.this, ActChengYuStudy.class);
				break;
			case R.id.cy_menu_btn_b:
				intent.setClass(ActChengYuMenu.this, ActChengYuConnect.class);
				break;
			case R.id.cy_menu_btn_c:
				intent.setClass(ActChengYuMenu.this, ActChengYuTest.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};

}
