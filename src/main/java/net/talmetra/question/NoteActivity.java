/*
 * Builds a note screen of four answer fields, a title and a picture grid, and sends either the
 * formatted answers or one chosen picture through SendHelper. onCreate wires the views, seeds the
 * grid through refresh and fills the class and name suggestion lists from strings SendHelper
 * returns joined by ###. A grid tap starts the camera or album, onActivityResult puts the returned
 * picture in the grid and records its path or Uri, and onClick later sends the text if any answer
 * field has input, otherwise the recorded picture. isCameraPic decides which of the two recorded
 * picture sources a send uses.
 */
package net.talmetra.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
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

public class NoteActivity extends Activity implements OnClickListener, OnItemClickListener, OnFocusChangeListener {
	private EditText mEdit1, mEdit2, mEdit3, mEdit4;
	/**
	 * Order matches the four prompt strings in getContent, so index i pairs prompt i with field i.
	 */
	private EditText[] mEdits;
	private EditText mTittle;
	private GridView mNoteGridView;
	/**
	 * 加号、相机的bitmap
	 */
	private List<Bitmap> mBitmaps;
	private PictureAdapter mPicAdapter;
	private SendHelper mHelper;
	/**
	 * Path of the last camera shot that came back with RESULT_OK; this, not the pending path, is
	 * what a send uses.
	 */
	private String mCurrentCameraPicPath;
	/**
	 * Path handed to the camera before the result is known, so a cancelled shot leaves the
	 * accepted path unchanged.
	 */
	private String mPendingCameraPicPath;
	/**
	 * Uri of the last accepted album pick, used instead of the camera path when isCameraPic is
	 * false.
	 */
	private Uri mCurrentPicUri;
	 private EditText mClassEdt,mNameEdt;
	private String[] mUserCls,mUserNames;
	 private ListView mClsListView,mNameListView;
	/**
	 * Set by each accepted camera or album result, so a send uses whichever source returned most
	 * recently.
	 */
	private boolean isCameraPic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_note);
		mNoteGridView = (GridView) findViewById(R.id.question_picture_gridview);
		mBitmaps = new ArrayList<Bitmap>();
		mHelper=new SendHelper(this);
		mTittle=(EditText) findViewById(R.id.note_tittle);
		mEdit1=(EditText) findViewById(R.id.question_ed1);
		mEdit2=(EditText) findViewById(R.id.question_ed2);
		mEdit3=(EditText) findViewById(R.id.question_ed3);
		mEdit4=(EditText) findViewById(R.id.question_ed4);
		mEdits = new EditText[] { mEdit1, mEdit2, mEdit3, mEdit4 };
		mClassEdt = (EditText) findViewById(R.id.question_edit_class);
		mNameEdt = (EditText) findViewById(R.id.question_edit_name);
		mClsListView = (ListView) findViewById(R.id.note_list_class);
		mNameListView = (ListView) findViewById(R.id.note_list_name);
		mClassEdt.setOnFocusChangeListener(this);
		mNameEdt.setOnFocusChangeListener(this);
		findViewById(R.id.question_note_btn_send).setOnClickListener(this);
		mPicAdapter = new PictureAdapter(this, mBitmaps);
		mNoteGridView.setAdapter(mPicAdapter);
		mNoteGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mNoteGridView.setOnTouchListener(new OnTouchListener() {
			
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
		// Lays out the camera tile at 0 and the add tile last before any picture exists, which
		// onItemClick relies on.
		refresh(null);

		mNoteGridView.setOnItemClickListener(this);
		// Each stored history string is split on ###; an empty stored string yields one empty
		// element, which the watchers and onFocusChange test through index 0 to mean no history.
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
		// Prefills with the last split element; it runs before the watchers below are attached, so
		// it does not toggle the lists.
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
				// Lists only toggle when there is a non-empty history: clearing the field shows
				// the suggestions, typing hides them.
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
		// Text and picture are sent separately, so picking a picture is refused while any answer
		// field holds text.
		if(hasText()){
			Tools.showToastLong(this, "请先发送已编辑的文字");
			return;
		}
		// Position 0 is the camera tile and size-1 the add tile; with one picture, size is 3, so
		// taps on 0, 2 and the picture at 1 map to camera, album and nothing.
		if (position == 0) {
			// The current time in the name gives each shot its own file.
			mPendingCameraPicPath = mHelper.checkSDcard() + "question" + System.currentTimeMillis() + ".jpg";
			mHelper.takeCamera(mPendingCameraPicPath);
		}else if(position == mBitmaps.size()-1){
			mHelper.takeAlbum();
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
				// The stream is closed in the inner finally even if decoding throws; a
				// FileNotFoundException from openInputStream is logged and leaves the earlier
				// picture state as it was.
				Uri picUri = data.getData();
				ContentResolver resolver = getContentResolver();
				try {
					InputStream in = resolver.openInputStream(picUri);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							Log.e("Exception", e.getMessage(), e);
						}
					}
					// The decoded picture is passed through ImageUtil.zoomBitmap with 200 by 200
					// before it becomes the grid tile.
					Bitmap bmp = ImageUtil.zoomBitmap(bitmap,200,200);
					mCurrentPicUri = picUri;
					refresh(bmp);
					isCameraPic=false;
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
			break;
		// Clears both picture sources, so a send with no text after this sends nothing.
		case 12://sent, reset the picture
			refresh(null);
			mCurrentCameraPicPath=null;
			mCurrentPicUri=null;
			break;	
		default:
			break;
		}
	}
	/**
	 * Rebuilds the grid as camera tile, optional picture, add tile, so the list holds 2 or 3
	 * bitmaps and the last is always the add tile.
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
	/**
	 * Interleaves each prompt string with its field's bracketed answer; for example, answer x in
	 * the first field gives prompt one followed by a newline, (x) and a newline.
	 */
	private String getContent(){
		Resources res=getResources();
		String[] contents=new String[]{res.getString(R.string.question_note1),res.getString(R.string.question_note2),res.getString(R.string.question_note3),res.getString(R.string.question_note4)};
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<contents.length;i++){
			buffer.append(contents[i]).append(checkAnswer(mEdits[i].getText().toString()));
		}
		return buffer.toString();
	}
	private StringBuffer checkAnswer(String answer){
		StringBuffer sb=new StringBuffer();
		if(TextUtils.isEmpty(answer)){
			// An empty answer becomes a bracket of spaces, so the slot stays visible in the sent
			// text.
			sb.append("\n(               )\n");
		}else{
		sb.append("\n(").append(answer).append(")\n");
		}
		return sb;
	}
	/**
	 * Stops at the first non-empty field; false only when all four are empty.
	 */
	private boolean hasText(){
		boolean hasInput=false;
		for(EditText e:mEdits){
			String input=e.getText().toString();
			if(!TextUtils.isEmpty(input)){
				hasInput=true;
				break;
			}
		}
		return hasInput;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.question_note_btn_send:
			//发送文字或图片
			if(this.hasText()){
				String cls=mClassEdt.getText().toString();
				String name=mNameEdt.getText().toString();
				String tittle=mTittle.getText().toString();
				String content=getContent();
				String text=mHelper.getContent(tittle, content, cls, name, 2);
				mHelper.sendText(text);
				mHelper.saveUserCls(cls);
				mHelper.saveUserName(name);
			}else{
				// isCameraPic chooses between the camera file and the album Uri; a camera path
				// becomes a file Uri.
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
