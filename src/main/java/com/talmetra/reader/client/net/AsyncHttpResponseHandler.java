package com.talmetra.reader.client.net;

/**
 * Response callbacks of the served android-async-http 1.4.4.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
