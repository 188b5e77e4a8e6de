package com.norsario.scanner.net.async;

/**
 * Response callbacks of the served android-async-http 1.4.4 (onStart, onSuccess, onFailure, onFinish on the caller's looper).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
