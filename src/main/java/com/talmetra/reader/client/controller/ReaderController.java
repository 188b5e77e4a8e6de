package com.talmetra.reader.client.controller;

import com.norsario.scanner.net.BaseHttp;
import com.talmetra.reader.client.net.AsyncHttpResponseHandler;

/**
 * The fast reader's requests, on the FastReaderManager service that also serves the book list.
 */
public class ReaderController {
	private static final String SERVER = "http://api.studyapp.example:8080/FastReaderManager";

	/** One page of a book's units. */
	public static void getUnitList(int page, int size, int bookId, AsyncHttpResponseHandler handler) {
		BaseHttp.client().get(SERVER + "/SelectBookUnitListServlet?rows=" + size + "&page=" + page + "&bookId=" + bookId, handler);
	}

	/** One page of a unit's exercises. */
	public static void getExciseList(int page, int size, int unitId, AsyncHttpResponseHandler handler) {
		BaseHttp.client().get(SERVER + "/SelectUnitExciseListServlet?rows=" + size + "&page=" + page + "&unitId=" + unitId, handler);
	}

	/** The unit a scanned code names, with its text and exercises, as a page of one unit. */
	public static void getUnit(int id, AsyncHttpResponseHandler handler) {
		BaseHttp.client().get(SERVER + "/SelectBookUnitServlet?id=" + id, handler);
	}
}
