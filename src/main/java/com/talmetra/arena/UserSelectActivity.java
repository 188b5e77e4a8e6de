/*
 * Lets the user choose a grade and a semester for the subject in the ItemModel passed in the
 * intent, then launches GamingActivity with those choices. onCreate binds the views, and init
 * reads the model, picks the subject's grade ID and name arrays, and restores both choices from
 * SharedUtils, writing defaults when none is stored. The grade dialog callback and the radio
 * listener each save a new choice as soon as it is made. submitSelect therefore only packs the
 * current fields into the intent and finishes this screen.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmetra.arena.dialog.ListPopDialog;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.tools.SharedUtils;

public class UserSelectActivity extends Activity {
	public static final String CLASS_CACHE = "CLASS_CACHE";
	public static final String SEMESTER_CACHE = "SEMESTER_CACHE";

	protected TextView topButtonLeft;
	protected TextView submitSelect;
	protected TextView title_bar;
	protected TextView userSelectTitle;
	protected TextView classSelect;
	private RadioGroup upDownGroup;
	private RadioButton upSelect;
	private RadioButton downSelect; 

	ItemModel mItemModel;
	private int userSelectGradeID = -1;

	private int semeterID = -1;//0上一年才 1下一年才
	
	int[] gradeIDs;
	String[] gradeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_user_select_layout);

		initViews();
		init();
	}
	
	private void initViews(){
		topButtonLeft=(TextView) findViewById(R.id.topButtonLeft);
		submitSelect=(TextView) findViewById(R.id.submitSelect);
		submitSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSelect();
			}
		});
		title_bar=(TextView) findViewById(R.id.title_bar);
		userSelectTitle=(TextView) findViewById(R.id.userSelectTitle);
		classSelect=(TextView) findViewById(R.id.classSelect);
		classSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				classSelect();
			}
		});
		upDownGroup=(RadioGroup) findViewById(R.id.upDownGroup);
		upSelect=(RadioButton) findViewById(R.id.upSelect);
		downSelect=(RadioButton) findViewById(R.id.downSelect);
	}
	
	void init() {
		// The model arrives as a Parcelable inside a Bundle extra, with both under the same key;
		// submitSelect packs it the same way for the next screen.
		mItemModel = (ItemModel) getIntent().getBundleExtra("LEITAI_ITEM_MODEL").get("LEITAI_ITEM_MODEL");
		title_bar.setVisibility(View.GONE);
		topButtonLeft.setVisibility(View.VISIBLE);
		topButtonLeft.setText(mItemModel.getSubjectName());
		userSelectTitle.setText(mItemModel.getSubjectName());
		// The listener is attached before initButtonStatus, so the setChecked calls there also
		// fire it, and it saves the same semester value again.
		upDownGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		initButtonStatus();
	}

	/**
	 * Linear search that returns the index of gradeId in gradeIDs, used to pick the matching entry
	 * in gradeNames. For example, IDs {10, 11, 12} with gradeId 12 give index 2. When nothing
	 * matches it returns 0, so an unknown stored ID shows the first name.
	 */
	private int getSubjectNamebyId(int gradeId) {//返回所属Index
		int returnID=0;
		for (int i = 0, length = gradeIDs.length; i < length; i++) {
			if (gradeIDs[i]==gradeId) {
				returnID=i;
				break;
			}
		}
		return returnID;
	}

	/**
	 * Chooses parallel ID and name arrays for subject IDs 1 to 9, where index i of gradeIDs
	 * belongs with index i of gradeNames. Any other subject ID leaves both arrays as they were.
	 */
	private void initSubjectArray(){
		Resources mResources=getResources();
		int subjectId=mItemModel.getSubjectID();
		switch (subjectId) {
		case 1:
			gradeIDs=mResources.getIntArray(R.array.arena_LishigradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_LishigradeName);
			break;
		case 2:
			gradeIDs=mResources.getIntArray(R.array.arena_EnglishgradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_EnglishgradeName);
			break;
		case 3:
			gradeIDs=mResources.getIntArray(R.array.arena_DiligradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_DiligradeName);
			break;
		case 4:
			gradeIDs=mResources.getIntArray(R.array.arena_ZhengzhigradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_ZhengzhigradeName);
			break;
		case 5:
			gradeIDs=mResources.getIntArray(R.array.arena_ShengWugradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_ShengWugradeName);
			break;
		case 6:
			gradeIDs=mResources.getIntArray(R.array.arena_WuLigradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_WuLigradeName);
			break;
		case 7:
			gradeIDs=mResources.getIntArray(R.array.arena_HuaxuegradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_HuaXuegradeName);
			break;
		case 8:
			gradeIDs=mResources.getIntArray(R.array.arena_ChinesegradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_ChinesegradeName);
			break;
		case 9:
			gradeIDs=mResources.getIntArray(R.array.arena_MathgradeIds);
			gradeNames=mResources.getStringArray(R.array.arena_MathgradeName);
			break;
		default:
			break;
		}
	}
	
	private  void initButtonStatus(){
		initSubjectArray();
		// The code treats -1 as nothing stored yet. Grades are saved under the subject name, so
		// each subject keeps its own choice.
		userSelectGradeID = SharedUtils.getUserGradeID(this, mItemModel.getSubjectName());//前面是自己设的Id
		if(-1==userSelectGradeID){
			// Defaults to the subject's first grade and saves it, so later visits read it back.
			userSelectGradeID=gradeIDs[0];
			SharedUtils.saveUserGrade(this, userSelectGradeID, mItemModel.getSubjectName());
		}
		//设置现在选择的值
		classSelect.setText(gradeNames[getSubjectNamebyId(userSelectGradeID)]);
		
		// The semester is stored once, not per subject. A stored -1 becomes 0 and is saved, 0
		// checks the upper button, and any other value checks the lower one.
		semeterID=SharedUtils.getUserLemeter(this);
		if(-1==semeterID){
			upSelect.setChecked(true);
			semeterID=0;
			SharedUtils.saveUserLemeter(this, semeterID);
		}else if (semeterID==0) {
			upSelect.setChecked(true);
		}else {
			downSelect.setChecked(true);
		}
	}
	
	 /**
	  * Called by ListPopDialog with the tapped row. position indexes gradeIDs because the dialog
	  * was built from gradeNames, which runs parallel to it.
	  */
	 private ListPopDialog.UserSelectCallBack mUserSelectCallBack=new ListPopDialog.UserSelectCallBack() {
		
		@Override
		public void userClick(int position, String name) {
			String userName=name;
			classSelect.setText(userName);
			userSelectGradeID=gradeIDs[position];
			//保存但前用户选择的年级和科目信息
			SharedUtils.saveUserGrade(UserSelectActivity.this, userSelectGradeID, mItemModel.getSubjectName());
		}
	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the upper button to 0 and any other checked ID to 1, keeping the field and the
			// saved value in step.
			semeterID = checkedId == R.id.upSelect ? 0 : 1;
			if (checkedId == R.id.upSelect) {
				SharedUtils.saveUserLemeter(UserSelectActivity.this, 0);
			} else {
				SharedUtils.saveUserLemeter(UserSelectActivity.this, 1);
			}
		}
	};
	
	void classSelect(){
		// Shows gradeNames as a list; the chosen row comes back through mUserSelectCallBack.
		new ListPopDialog(this,R.style.CustomDialog, gradeNames,mUserSelectCallBack).show();
	}

	/**
	 * Sends the model, grade ID and semester ID to GamingActivity, then finishes, so going back
	 * from the game does not return to this screen.
	 */
	void submitSelect() {
		Bundle bundle=new Bundle();
		bundle.putParcelable("LEITAI_ITEM_MODEL", mItemModel);
		Intent mIntent=new Intent(this, GamingActivity.class);
		mIntent.putExtra("LEITAI_ITEM_MODEL", bundle);
		mIntent.putExtra("LEITAI_GRADE_ID", userSelectGradeID);
		mIntent.putExtra("LEITAI_LEMETER_ID", semeterID);
		startActivity(mIntent);
		finish();
	}

}
