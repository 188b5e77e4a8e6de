package com.talmetra.arena.controller;

import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

/**
 * The poem service's request for one poem with its questions and author (oprator 5).
 */
public class PoemController {
	private static final String SERVLET = "http://api.poems.example:8080/poem-service/PoemServlet";

	public void getTodayPoem(AsyncHttpResponseHandler handler, int id) {
		BaseHttp.client().get(SERVLET + "?oprator=5&id=" + id, handler);
	}
}
