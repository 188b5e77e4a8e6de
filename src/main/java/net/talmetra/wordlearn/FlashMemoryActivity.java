/*
 * Displays the word held in FlashWordMainActivity.mCurrentWord with an endless fade, then leads on
 * to WriteWordActvity or back.
 */
package net.talmetra.wordlearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.norsario.xueban.R;

import net.talmetra.wordlearn.model.Word;

public class FlashMemoryActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_word_memory);
		initWidget();
	}

	@Override
	public void initWidget() {
		// Reads a static field, so that screen must have set it before launching this one.
		Word word = FlashWordMainActivity.mCurrentWord;
		findViewById(R.id.btn_flash_back).setOnClickListener(this);
		findViewById(R.id.btn_flash_confirm).setOnClickListener(this);
		TextView wordTV = (TextView) findViewById(R.id.tv_flash_word);
		wordTV.setText(word.getWord());
		// Fades over three seconds to almost invisible, restarting forever.
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.01f);
		alpha.setDuration(3000);
		alpha.setRepeatCount(Animation.INFINITE);
		wordTV.setAnimation(alpha);
		alpha.start();
		
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_flash_back:
			finish();
			break;
		case R.id.btn_flash_confirm:
			// This screen is not finished, so pressing back on the writing screen returns here.
			Intent intent = new Intent(this,WriteWordActvity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
}
