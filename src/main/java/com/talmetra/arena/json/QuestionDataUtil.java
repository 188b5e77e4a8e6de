/*
 * Converts server JSON into the app's question, error-code, registration, item and leaderboard
 * models. Flat shapes are mapped by Gson reflection straight onto the model classes. The question
 * list and the top list are read by hand with org.json: the public method checks the backCode
 * status and only then calls its private helper, which fills the module's list. Gson parse errors
 * are not caught here and reach the caller, whereas the org.json paths swallow JSONException and
 * return null.
 */
package com.talmetra.arena.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.arena.module.ErrorCodeModule;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.module.ListQuestionModule;
import com.talmetra.arena.module.ListTopModel;
import com.talmetra.arena.module.Question;
import com.talmetra.arena.module.UserRegModule;
import com.talmetra.arena.module.UserTopModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDataUtil {
	public static List<Question> parseQuestionList(String content) {
		// The anonymous TypeToken subclass carries the generic element type, which a plain
		// List.class could not give Gson, so the elements become Question objects rather than
		// maps.
		Gson mGson = new Gson();
		List<Question> mData = mGson.fromJson(content,
				new TypeToken<List<Question>>() {
				}.getType());
		return mData;
	}

	public static ErrorCodeModule parseErrorCodeModule(String content) {
		Gson mGson = new Gson();
		ErrorCodeModule mErrorCodeModule = mGson.fromJson(content,
				ErrorCodeModule.class);
		return mErrorCodeModule;
	}

	public static UserRegModule parseUserRegModule(String content) {
		Gson mGson = new Gson();
		UserRegModule mUserRegModule = mGson.fromJson(content,
				UserRegModule.class);
		return mUserRegModule;
	}

	public static List<ItemModel> parseAllCanDoList(String content) {
		Gson mGson = new Gson();
		List<ItemModel> mData = mGson.fromJson(content,
				new TypeToken<List<ItemModel>>() {
				}.getType());
		return mData;
	}

	/**
	 * Null or empty content, or text that is not a JSON object, gives null; otherwise a module is
	 * returned with errorCode taken from "backCode", which reads as 0 when the key is absent, so a
	 * reply without it counts as success and its questions are parsed.
	 */
	public static ListQuestionModule parseListQuestionModule(String content) {
		ListQuestionModule mListQuestionModule = null;
		if (TextUtils.isEmpty(content)) {
			mListQuestionModule = null;
		} else {
			try {
				JSONObject mobj = new JSONObject(content);
				if (mobj != null) {
					mListQuestionModule = new ListQuestionModule();
					mListQuestionModule.errorCode = mobj.optInt("backCode");
					if (mListQuestionModule.errorCode == 0) {
						parseQuestion(mListQuestionModule, mobj);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListQuestionModule;
	}

	private static void parseQuestion(ListQuestionModule mListQuestionModule,
			JSONObject mobj) {
		JSONArray mQuestionsJson = mobj.optJSONArray("questions");
		if (mQuestionsJson != null) {
			int size = mQuestionsJson.length();
			// setmList is only called for a non-empty array, so on a missing or empty "questions"
			// array the module keeps whatever list it was constructed with.
			if (size > 0) {
				List<Question> listData = new ArrayList<Question>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = mQuestionsJson.optJSONObject(i);
					if (obj != null) {
						Question mQuestion = new Question();
						mQuestion.setContent(obj.optString("content"));
						mQuestion.setId(obj.optInt("id"));
						mQuestion.setItemA(obj.optString("item_a"));
						mQuestion.setItemB(obj.optString("item_b"));
						mQuestion.setItemC(obj.optString("item_c"));
						mQuestion.setItemD(obj.optString("item_d"));
						// The server's "bak" key is stored as the question's note.
						mQuestion.setNote(obj.optString("bak"));
						mQuestion.setItemAnswer(obj.optString("answer"));
						listData.add(mQuestion);
					}
				}
				mListQuestionModule.setmList(listData);
			}
		}
	}

	/**
	 * Same flow as parseListQuestionModule: null for empty or malformed input, and the "tops"
	 * array is read only when backCode is 0 or absent.
	 */
	public static ListTopModel parseListTopModel(String content) {
		ListTopModel mListTopModel = null;
		if (TextUtils.isEmpty(content)) {
			mListTopModel = null;
		} else {
			try {
				JSONObject mobj = new JSONObject(content);
				if (mobj != null) {
					mListTopModel = new ListTopModel();
					mListTopModel.errorCode = mobj.optInt("backCode");
					if (mListTopModel.errorCode == 0) {
						parseTopListData(mListTopModel, mobj);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mListTopModel;
	}

	private static void parseTopListData(ListTopModel mListTopModel,
			JSONObject mobj) {
		JSONArray mTops = mobj.optJSONArray("tops");
		if (mTops != null) {
			int size = mTops.length();
			if (size > 0) {
				List<UserTopModel> listData = new ArrayList<UserTopModel>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = mTops.optJSONObject(i);
					if (obj != null) {
						UserTopModel mUserTopModel = new UserTopModel();
						mUserTopModel.setGradeID(obj.optInt("grade_id"));
						mUserTopModel.setId(obj.optInt("id"));
						mUserTopModel.setName(obj.optString("name"));
						mUserTopModel.setSubjectId(obj.optInt("subject_id"));
						mUserTopModel.setTime(obj.optString("time"));
						// The rank comes from the "index" key, and user_time is read as a long
						// while the other numbers are read as ints.
						mUserTopModel.setTop(obj.optInt("index"));
						mUserTopModel.setUserID(obj.optInt("user_id"));
						mUserTopModel.setUserScore(obj.optInt("user_score"));
						mUserTopModel.setUserTime(obj.optLong("user_time"));
						mUserTopModel.setVolume(obj.optInt("volume"));
						listData.add(mUserTopModel);
					}
				}
				mListTopModel.setmList(listData);
			}
		}
	}
}
