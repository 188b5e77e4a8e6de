package com.talmetra.arena.net.async;

/**
 * The arena's async HTTP client: the served android-async-http 1.4.4 client under this package's name.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
