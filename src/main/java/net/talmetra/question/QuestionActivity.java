/*
 * Builds a question screen with a title, one content field and a picture grid, and sends either
 * the text or one chosen picture through SendHelper. onCreate wires the views, seeds the grid
 * through refresh and fills the class and name suggestion lists from strings SendHelper returns
 * joined by ###. A grid tap starts the camera or album, onActivityResult shows the returned
 * picture and records its path or Uri, and onClick sends the content if it is non-empty, otherwise
 * the recorded picture. A second button starts an activity by the action string action.weikeba.
 */
package net.talmetra.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.talmetra.wordlearn.util.ImageUtil;

public class QuestionActivity extends Activity implements OnClickListener, OnItemClickListener, OnFocusChangeListener {
	private EditText mTittle,mContent;
	private GridView mQuestionGridView;
	/**
	 * 加号、相机的bitmap
	 */
	private List<Bitmap> mBitmaps;
	private PictureAdapter mPicAdapter;
	private SendHelper mHelper;
	/**
	 * Accepted camera path; only set from the pending path when the camera returns RESULT_OK.
	 */
	private String mCurrentCameraPicPath;
	/**
	 * Path handed to the camera before the result is known, so a cancelled shot keeps the accepted
	 * path.
	 */
	private String mPendingCameraPicPath;
	/**
	 * Uri of the last accepted album pick, used when isCameraPic is false.
	 */
	private Uri mCurrentPicUri;
	 private EditText mClassEdt,mNameEdt;
	 private ListView mClsListView,mNameListView;
	private String[] mUserCls,mUserNames;
	/**
	 * Set by each accepted camera or album result, so a send uses whichever source returned last.
	 */
	private boolean isCameraPic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_main);
		mQuestionGridView = (GridView) findViewById(R.id.question_picture_gridview);
		mHelper=new SendHelper(this);
		mBitmaps = new ArrayList<Bitmap>();
		mContent=(EditText) findViewById(R.id.question_edit_content);
		mTittle=(EditText) findViewById(R.id.question_edit_tittle);
		mClassEdt = (EditText) findViewById(R.id.question_edit_class);
		mNameEdt = (EditText) findViewById(R.id.question_edit_name);
		mClsListView = (ListView) findViewById(R.id.note_list_class);
		mNameListView = (ListView) findViewById(R.id.note_list_name);
		mClassEdt.setOnFocusChangeListener(this);
		mNameEdt.setOnFocusChangeListener(this);
		findViewById(R.id.question_btn_send).setOnClickListener(this);
		findViewById(R.id.question_btn_weikeba).setOnClickListener(this);
		mPicAdapter = new PictureAdapter(this, mBitmaps);
		mQuestionGridView.setAdapter(mPicAdapter);
		mQuestionGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mQuestionGridView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE stops the grid from scrolling while taps still reach the
				// item click listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;//禁止滚动
				} else {
					return false;
				}
			}
		});
		// Puts the camera tile at 0 and the add tile last before any picture exists, which
		// onItemClick relies on.
		refresh(null);
		mQuestionGridView.setOnItemClickListener(this);
		// An empty stored string splits to one empty element, which the watchers and onFocusChange
		// test through index 0 to mean no history.
		mUserCls=mHelper.getUserCls().split("###");
		mUserNames=mHelper.getUserName().split("###");
		mClsListView.setAdapter(new ArrayAdapter<String>(this, R.layout.question_auto_item, mUserCls));
		mNameListView.setAdapter(new ArrayAdapter<String>(this, R.layout.question_auto_item, mUserNames));
		mClsListView.setOnItemClickListener(this);
		mClsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mClassEdt.setText(mUserCls[position]);
				mClsListView.setVisibility(View.GONE);
			}
		});
		mNameListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mNameEdt.setText(mUserNames[position]);
				mNameListView.setVisibility(View.GONE);
			}
		});
		// Prefills with the last split element before the watchers are attached, so it does not
		// toggle the lists.
		mClassEdt.setText(mUserCls[mUserCls.length - 1]);
		mNameEdt.setText(mUserNames[mUserNames.length - 1]);
		mClassEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Lists only toggle when history is non-empty: an emptied field shows suggestions,
				// typing hides them.
				if (mUserCls.length > 0 && !TextUtils.isEmpty(mUserCls[0])) {
					if (s.length() == 0) {
						mClsListView.setVisibility(View.VISIBLE);
					} else {
						mClsListView.setVisibility(View.GONE);
					}
				}
			}
		});

		mNameEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mUserNames.length > 0 && !TextUtils.isEmpty(mUserNames[0])) {
					if (s.length() == 0) {
						mNameListView.setVisibility(View.VISIBLE);
					} else {
						mNameListView.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.question_picture_gridview:
			// Text and picture go separately, so a picture can't be picked while the content field
			// holds text.
			if(!mContent.getText().toString().equals("")){
				Tools.showToastLong(this, "请先发送已编辑的文字");
				return;
			}
			// Position 0 is the camera tile and size-1 the add tile; a picture at position 1 does
			// nothing when tapped.
			if (position == 0) {
				mPendingCameraPicPath = mHelper.checkSDcard() + "question" + System.currentTimeMillis() + ".jpg";
				mHelper.takeCamera(mPendingCameraPicPath);
			}else if(position == mBitmaps.size()-1){
				mHelper.takeAlbum();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10://camera
			if (resultCode == RESULT_OK) {
				// Only on RESULT_OK does the pending path become the path a send will use.
				mCurrentCameraPicPath = mPendingCameraPicPath;
				Bitmap bmp = ImageUtil.getBitmapByPath(mCurrentCameraPicPath);
				refresh(bmp);
				isCameraPic=true;
			}
			break;
		case 11://album
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				InputStream in = null;
				// The stream is closed in finally whether decoding succeeds or not; a
				// FileNotFoundException is logged and the earlier picture state is kept.
				try {
					in = resolver.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// The picture is passed through ImageUtil.zoomBitmap with 200 by 200 before
					// becoming the grid tile.
					Bitmap bmp = ImageUtil.zoomBitmap(bitmap,200,200);
					refresh(bmp);
					mCurrentPicUri = uri;
					isCameraPic=false;
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Log.e("Exception", e.getMessage(), e);
						}
					}
				}
			}
			break;
		// Clears both picture sources and the content, so the next send starts from an empty form.
		case 12://sent, reset picture and text
			refresh(null);
			mCurrentCameraPicPath=null;
			mCurrentPicUri=null;
			mContent.setText("");
			break;	
		default:
			break;
		}
	}
	/**
	 * Rebuilds the grid as camera tile, optional picture, add tile, so the list holds 2 or 3
	 * bitmaps.
	 */
	private void refresh(Bitmap bitmap) {
		mBitmaps.clear();
		mBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.question_camera_normal));
		if (null != bitmap) {
			mBitmaps.add(bitmap);
		}
		mBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.question_add_normal));
		mPicAdapter.notifyDataSetChanged();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.question_btn_weikeba:
				Intent intent=new Intent();
				intent.setAction("action.weikeba");
				startActivity(intent);
				break;
			case R.id.question_btn_send:
				//发送文字或图片
				String content=mContent.getText().toString();
				String cls=mClassEdt.getText().toString();
				String name=mNameEdt.getText().toString();
			// Non-empty content goes out with type 1 along with title, class and name, which are
			// saved for the suggestion lists; otherwise the recorded picture is sent.
			if(!TextUtils.isEmpty(content)){
				String tittle=mTittle.getText().toString();
				String text=mHelper.getContent(tittle, content, cls, name, 1);
				mHelper.sendText(text);
				mHelper.saveUserCls(cls);
				mHelper.saveUserName(name);
			}else{
				// isCameraPic chooses between the camera file, sent as a file Uri, and the album
				// Uri.
				if(!TextUtils.isEmpty(mCurrentCameraPicPath)||mCurrentPicUri!=null){
					Uri uri;
					if(isCameraPic){
						File file = new File(mCurrentCameraPicPath);
						uri=Uri.fromFile(file);
					}else{
						uri=mCurrentPicUri;
					}
					mHelper.sendImage(uri);
				}
			}
			break;
	}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.question_edit_class:
			// The list shows on focus only when a non-empty history exists; losing focus always
			// hides it.
			if(hasFocus&&(mUserCls.length>0)&&!TextUtils.isEmpty(mUserCls[0])){
				mClsListView.setVisibility(View.VISIBLE);
			}else{
				mClsListView.setVisibility(View.GONE);
			}
			break;
		case R.id.question_edit_name:
			if(hasFocus&&(mUserNames.length>0)&&!TextUtils.isEmpty(mUserNames[0])){
				mNameListView.setVisibility(View.VISIBLE);
			}else{
				mNameListView.setVisibility(View.GONE);
			}
			break;
		}
	}
	
}
