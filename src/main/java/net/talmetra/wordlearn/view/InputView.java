/*
 * Shows an on-screen letter keyboard: three grids of QWERTY rows plus buttons for case, delete,
 * hyphen, period, space and confirm. Typed text builds up in mText. Each key press reports the
 * whole text through OnInputEvent.onTextChange, and confirm also calls onFinish. Pressing a letter
 * shows a preview popup above the key, sized and offset by the scale from setScreenLevel and
 * shifted by the vertical offset from setInputViewY. setOnInputEvent must be called before any key
 * is pressed, because the listener is used without a null check.
 */
package net.talmetra.wordlearn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsario.xueban.R;

public class InputView extends RelativeLayout implements View.OnClickListener{
	private String[] mList1 = {"Q","W","E","R","T","Y","U","I","O","P",};
	private String[] mList2 = {"A","S","D","F","G","H","J","K","L"};
	private String[] mList3 = {"Z","X","C","V","B","N","M"};
	private static final int GRID_1 = 1;
	private static final int GRID_2 = 2;
	private static final int GRID_3 = 3;
	private Context mContext;
	private RelativeLayout mTextLayout;
	private PopupWindow mPopupWindow;
	private View mPupContentView;
	private TextView mTextView;
	private OnInputEvent mOnInputEvent;
	private StringBuilder mText = new StringBuilder();
	private boolean upcase = false;
	/**
	 * Stays 0 until setScreenLevel runs, so every popup offset below is 0 until then.
	 */
	private float mScale = 0;
	private View layout;
	private GridView mGrid1;
	private GridView mGrid2;
	private GridView mGrid3;
	private View mParentView;
	private int inputViewY;
	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mTextLayout = new RelativeLayout(mContext);
		// This 200x160 popup is used until setScreenLevel replaces it with a scaled one.
		mPopupWindow = new PopupWindow(mTextLayout, 200, 160);
		View view = LayoutInflater.from(context).inflate(R.layout.flash_word_input_layout, this, true);
		layout = findViewById(R.id.layout);
		mPupContentView = LayoutInflater.from(mContext).inflate(R.layout.flash_word_input_pup_item, null);
		mTextView = (TextView) mPupContentView.findViewById(R.id.input_pup_textview);
		view.findViewById(R.id.input_btn_upcase).setOnClickListener(this);
		view.findViewById(R.id.input_btn_delete).setOnClickListener(this);
		view.findViewById(R.id.input_btn_gan).setOnClickListener(this);
		view.findViewById(R.id.input_btn_point).setOnClickListener(this);
		view.findViewById(R.id.input_btn_space).setOnClickListener(this);
		view.findViewById(R.id.input_btn_confirm).setOnClickListener(this);
		
		mGrid1 = (GridView) view.findViewById(R.id.input_gv1);
		mGrid2 = (GridView) view.findViewById(R.id.input_gv2);
		mGrid3 = (GridView) view.findViewById(R.id.input_gv3);
		LetterAdapter adpater1 = new LetterAdapter(context, mList1,GRID_1);
		mGrid1.setAdapter(adpater1);
		LetterAdapter adpater2 = new LetterAdapter(context, mList2,GRID_2);
		mGrid2.setAdapter(adpater2);
		LetterAdapter adpater3 = new LetterAdapter(context, mList3,GRID_3);
		mGrid3.setAdapter(adpater3);
	}
	/**
	 * Adds text without notifying the listener.
	 */
	public void append(String text){
		mText.append(text);
	}
	public String getText(){
		return mText.toString();
	}
	public void setInputViewY(int location){
		inputViewY = location;
	}
	public void setScreenLevel(int level){
		int w = 200;
		int h = 160;
		// Level 4 gives scale 1; level 6 gives 1.5, so the popup becomes 300x240 and is lifted 150
		// px above the key row.
		mScale = (float) level/4;
		w *= mScale;
		h *= mScale;
		mPopupWindow = new PopupWindow(mTextLayout, w, h);
	}
	/**
	 * mIndex tells the touch handler which grid's offsets to use when placing the preview.
	 */
	class LetterAdapter extends BaseAdapter {
		private Context mContext;
		private String[] mData;
		private int mIndex;
		public LetterAdapter(Context context, String[] list,int index) {
			mContext = context;
			mData = list;
			mIndex = index;
		}

		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public Object getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.flash_word_input_item, null);
				holder.mView = (Button) convertView.findViewById(R.id.input_item);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String letter = mData[position];
			// Cells with an empty letter are hidden; none of the current rows contain one.
			if(TextUtils.isEmpty(letter)){
				convertView.setVisibility(View.INVISIBLE);
			}
			holder.mView.setText(letter);
			final View textview = holder.mView;
			// Set on every bind so the listener captures the letter at this position, including
			// for recycled cells.
			holder.mView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("NewApi")
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						String text = letter;
						// In upcase mode the letter stays as stored, which is uppercase; otherwise
						// it is lowercased.
						if(upcase){
						}else{
							text = letter.toLowerCase();
						}
						mText.append(text);
						mOnInputEvent.onTextChange(mText.toString());
						// The key's X is relative to its grid. Only the third grid adds the layout
						// and grid X, since its row is placed differently.
						int posX = (int) textview.getX();
						int posY = 0;
						switch (mIndex) {
						case GRID_1:
							posX -= 35*mScale;
							posY = (int) mGrid1.getY();
							break;
						case GRID_2:
							posX -= 20*mScale;
							posY = (int) mGrid2.getY();
							break;
						case GRID_3:
							posX += (int)layout.getX()+(int)mGrid3.getX() - 45*mScale;
							posY = (int)layout.getY() + (int)mGrid3.getY();
							break;
						}
						// Adds the keyboard's own Y so the popup is placed in the coordinates that
						// showAtLocation uses.
						posY += inputViewY;
						System.out.println("YYYYY="+inputViewY);
						mParentView = textview;
						mTextView.setText(text);
						int de = (int) (100*mScale);
						showPopUp(mPupContentView, posX, posY-de);
						break;
					case MotionEvent.ACTION_UP:
						mPopupWindow.dismiss();
						break;
					}
					// Returning false lets the button keep its normal touch handling, such as its
					// pressed state.
					return false;
				}
			});
			return convertView;
		}
		class ViewHolder {
			private Button mView;
		}
	}
	@Override
	public void onClick(View v) {
		// Every branch, including the case toggle and confirm, falls through to onTextChange. The
		// only exception is delete on empty text, which returns early without notifying.
		switch (v.getId()) {
		case R.id.input_btn_upcase:
			upcase = !upcase;
			break;
		case R.id.input_btn_delete:
			if(mText.length() == 0)return;
			mText.deleteCharAt(mText.length()-1);
			break;
		case R.id.input_btn_gan:
			mText.append("-");
			break;
		case R.id.input_btn_point:
			mText.append(".");
			break;
		case R.id.input_btn_confirm:
			mOnInputEvent.onFinish();
			break;
		case R.id.input_btn_space:
			mText.append(" ");
			break;
		}
		mOnInputEvent.onTextChange(mText.toString());
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every move event before the children see it, so the grids never scroll and a
		// key never receives a drag.
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * The same preview view is added again each time, so the old one must be removed first, since
	 * a view can have only one parent. mParentView supplies the window to show the popup in.
	 */
	private void showPopUp(View view, int x, int y) {
		mTextLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		mTextLayout.addView(view, lp);
		mPopupWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, x, y);
	}
	public void setOnInputEvent(OnInputEvent onInputEvent){
		mOnInputEvent = onInputEvent;
	}
	public interface OnInputEvent{
		public void onTextChange(String text);
		public void onFinish();
	}
}
