/*
 * A spelling exercise shows the current word's getChinese text. The learner types on the custom
 * InputView keyboard, which mirrors its text into the EditText, and the text is then submitted to
 * ResultActivity. Touching the field shows the keyboard and hides the confirm and forgot buttons,
 * and Back hides it again before it leaves the screen. Submission comes from either the confirm
 * button or the keyboard's finish event.
 */
package net.talmetra.wordlearn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsario.xueban.R;

import net.talmetra.wordlearn.model.Word;
import net.talmetra.wordlearn.view.InputView;

public class WriteWordActvity extends BaseActivity{

	private Button mForgotBtn;
	private Button mConfirmBtn;
	private InputView mInputView;
	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_write_word);
		initWidget();
	}

	@SuppressLint("NewApi")
	@Override
	public void initWidget() {
		Word word = FlashWordMainActivity.mCurrentWord;
		findViewById(R.id.btn_write_word_voice).setOnClickListener(this);
		
		mConfirmBtn = (Button) findViewById(R.id.btn_write_confirm);
		mConfirmBtn.setOnClickListener(this);
		mForgotBtn = (Button) findViewById(R.id.btn_write_forgot);
		mForgotBtn.setOnClickListener(this);
		
		TextView chiTV = (TextView) findViewById(R.id.tv_write_word_explain);
		chiTV.setText(word.getChinese());
		
		mInputView = (InputView) findViewById(R.id.inputView1);
		mText = (EditText)findViewById(R.id.et_write_word);
		mText.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // The input type is saved before TYPE_NULL is set, so the field gets its own type
				 // back at once.
				 int inputType = mText.getInputType();   
			     mText.setInputType(InputType.TYPE_NULL); 
			     mText.setInputType(inputType); 
			     if(mInputView.getVisibility()!=View.VISIBLE){
			    	 setInputVisible(true);  
			     }
			     // The keyboard is given its current on-screen Y on every touch of the field.
			     mInputView.setInputViewY((int)mInputView.getY());
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
		
		
		mInputView.setScreenLevel(LEVEL);
		mInputView.setOnInputEvent(new InputView.OnInputEvent() {
			
			@Override
			public void onTextChange(String text) {
				// The cursor is moved to the end of the text, so it follows the last letter the
				// keyboard produced.
				mText.setText(text);
				Editable ea = mText.getEditableText();
				Selection.setSelection(ea, text.length());
			}
			
			@Override
			public void onFinish() {
				gotoResult();
			}
		});
		
		// At the start the keyboard is INVISIBLE, so it still takes up layout space;
		// setInputVisible(false) later uses GONE instead.
		mInputView.setVisibility(View.INVISIBLE);
	}
	
	private void setInputVisible(boolean visible) {
		if (visible) {
			mInputView.setVisibility(View.VISIBLE);
			mConfirmBtn.setVisibility(View.GONE);
			mForgotBtn.setVisibility(View.GONE);
		} else {
			mInputView.setVisibility(View.GONE);
			mConfirmBtn.setVisibility(View.VISIBLE);
			mForgotBtn.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_write_forgot:
			finish();
			break;
		case R.id.btn_write_word_voice:
			mPlayer.playUrl(FlashWordMainActivity.mCurrentWord.getVoice(), false);
			break;
		case R.id.btn_write_confirm:
			gotoResult();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The submitted text may be empty, and ResultActivity then marks it wrong. This activity stays
	 * beneath ResultActivity, whose retry button returns here.
	 */
	private void gotoResult() {
		String submitText = mText.getText().toString();
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("submit_word", submitText);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mInputView.getVisibility() == View.VISIBLE) {
				setInputVisible(false);
			} else {
				finish();
			}
		}
		// True is returned for every key, not only Back, so every key-down event is reported as
		// handled here.
		return true;
	}

}
