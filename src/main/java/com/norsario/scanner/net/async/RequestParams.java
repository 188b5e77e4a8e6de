package com.norsario.scanner.net.async;

/**
 * Request parameters of the served android-async-http 1.4.4.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
