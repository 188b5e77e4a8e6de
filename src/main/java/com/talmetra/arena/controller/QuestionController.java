package com.talmetra.arena.controller;

import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

/**
 * The arena's requests, on the poem service's host: the questions of a subject (daily list, or by
 * grade and semester) and the ranking after a round.
 */
public class QuestionController {
	private static final String SERVLET = "http://api.poems.example:8080/poem-service/QuestionServlet";

	/** The day's questions of a subject: a JSON array of Question. */
	public void fetchCDayQuestions(AsyncHttpResponseHandler handler, int subjectId) {
		BaseHttp.client().get(SERVLET + "?oprator=1&subject_id=" + subjectId, handler);
	}

	/** The questions of a subject for a grade and semester (volume 0 or 1): {backCode, questions}. */
	public void fetchQuestions(AsyncHttpResponseHandler handler, int subjectId, int gradeId, int volume) {
		BaseHttp.client().get(SERVLET + "?oprator=2&subject_id=" + subjectId + "&grade_id=" + gradeId + "&volume=" + volume,
				handler);
	}

	/** Hands in a round's score and time (ms); the answer is the ranking: {backCode, tops}. */
	public void submitScore(AsyncHttpResponseHandler handler, int userId, int subjectId, int gradeId, int volume,
			int score, long userTime) {
		BaseHttp.client().get(SERVLET + "?oprator=3&user_id=" + userId + "&subject_id=" + subjectId + "&grade_id="
				+ gradeId + "&volume=" + volume + "&user_score=" + score + "&user_time=" + userTime, handler);
	}
}
