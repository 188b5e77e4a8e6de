package com.norsario.scanner.net.async;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Response callbacks of the served android-async-http 1.4.4 (onStart, onSuccess, onFailure, onFinish on the caller's
 * looper).
 * 1.4.4's looper handler reaches this handler only through a weak reference, which alone would let a handler that
 * nothing else holds be collected between its request's end and its messages' turn. So a handler is held here from
 * its first message until its finish message is handled.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private static final Set<AsyncHttpResponseHandler> RUNNING = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		RUNNING.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			RUNNING.remove(this);
		}
	}
}
