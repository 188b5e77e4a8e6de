/*
 * Turns a JSON response for the day's poem into a PoemEntry by reading the top-level back_code and
 * passing the same parsed object to three helpers, for the "poem", "questions" and "author"
 * sections. Each helper returns null when its section is absent, so an entry can hold any mix of
 * filled and null parts. Missing scalar keys fall back to the org.json defaults of 0 or the empty
 * string.
 */
package com.talmetra.arena.json;

import android.text.TextUtils;

import com.talmetra.arena.module.PoemAuthor;
import com.talmetra.arena.module.PoemBody;
import com.talmetra.arena.module.PoemEntry;
import com.talmetra.arena.module.PoemQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoemJsonParser {
	/**
	 * Returns null for a null or empty body and also for text that is not a JSON object, because
	 * the JSONException is only logged and mPoemEntry is still null when the constructor throws.
	 */
	public static PoemEntry parseTodayPoemEntry(String body) {
		PoemEntry mPoemEntry = null;
		if (TextUtils.isEmpty(body)) {
			mPoemEntry = null;
		} else {
			try {
				JSONObject mobj = new JSONObject(body);
				if (mobj != null) {
					mPoemEntry = new PoemEntry();
					mPoemEntry.setBack_code(mobj.optInt("back_code"));
					PoemBody mPoemBody = parsePoemBody(mobj);
					mPoemEntry.setmPoemBody(mPoemBody);
					List<PoemQuestion> mAnswers = parsePoemAnswers(mobj);
					mPoemEntry.setmAnswers(mAnswers);
					PoemAuthor mPoemAuthor = parseAuthor(mobj);
					mPoemEntry.setmPoemAuthor(mPoemAuthor);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mPoemEntry;
	}

	private static PoemAuthor parseAuthor(JSONObject mobj) {
		PoemAuthor mPoemAuthor = null;
		JSONObject mJsonAuthor = mobj.optJSONObject("author");
		if (mJsonAuthor != null) {
			mPoemAuthor = new PoemAuthor();
			mPoemAuthor.setId(mJsonAuthor.optInt("id"));
			mPoemAuthor.setName(mJsonAuthor.optString("name"));
			mPoemAuthor.setResume(mJsonAuthor.optString("resume"));
		}
		return mPoemAuthor;
	}

	private static PoemBody parsePoemBody(JSONObject mobj) {
		JSONObject mbody = mobj.optJSONObject("poem");
		PoemBody mPoemBody = null;
		if (mbody != null) {
			mPoemBody = new PoemBody();
			mPoemBody.setId(mbody.optInt("id"));
			mPoemBody.setAuthor(mbody.optString("author"));
			mPoemBody.setContent(mbody.optString("content"));
			// The server's music path is appended to a fixed base address; when "music" is missing
			// optString gives the empty string, so the field holds the bare base rather than null.
			mPoemBody.setMusic("http://api.poetry-host.example:8080/app-service" + mbody.optString("music"));
			mPoemBody.setNotes(mbody.optString("notes"));
			mPoemBody.setPoemcol(mbody.optInt("poemcol"));
			mPoemBody.setSubject_id(mbody.optInt("subject_id"));
			mPoemBody.setTitle(mbody.optString("title"));
			mPoemBody.setTranslation(mbody.optString("translation"));
		}
		return mPoemBody;
	}

	private static List<PoemQuestion> parsePoemAnswers(JSONObject mobj) {
		JSONArray mAnswersArray = mobj.optJSONArray("questions");
		List<PoemQuestion> mAnswers = null;
		if (mAnswersArray != null) {
			int size = mAnswersArray.length();
			// An empty array is treated like a missing one and yields null; a non-empty array
			// whose elements are all non-objects yields an empty list, since such elements are
			// skipped at the null check below.
			if (size > 0) {
				mAnswers = new ArrayList<PoemQuestion>();
				for (int i = 0; i < size; i++) {
					JSONObject answer = mAnswersArray.optJSONObject(i);
					if (answer != null) {
						PoemQuestion mPoemQuestion = new PoemQuestion();
						mPoemQuestion.setAnswer(answer.optString("answer"));
						mPoemQuestion.setId(answer.optInt("id"));
						mPoemQuestion.setItem_a(answer.optString("item_a"));
						mPoemQuestion.setItem_b(answer.optString("item_b"));
						mPoemQuestion.setItem_c(answer.optString("item_c"));
						mPoemQuestion.setItem_d(answer.optString("item_d"));
						mPoemQuestion.setPoem_Id(answer.optInt("poem_id"));
						mPoemQuestion.setQuestion_content(answer
								.optString("question_content"));
						mAnswers.add(mPoemQuestion);
					}
				}

			}
		}
		return mAnswers;
	}
}
