package com.norsario.scanner.net.async;

/**
 * The app's async HTTP client: the served android-async-http 1.4.4 client under this package's name.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
