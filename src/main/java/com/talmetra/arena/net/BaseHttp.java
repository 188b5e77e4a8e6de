/*
 * Holds one lazily built AsyncHttpClient with a 60-second timeout; clearHttpClient shuts down its
 * connection manager and drops it, so the next client() call builds a fresh one.
 */
package com.talmetra.arena.net;

import com.talmetra.arena.net.async.AsyncHttpClient;

public class BaseHttp {

	private static final int HTTP_TIME_OUT = 60 * 1000;

	private static AsyncHttpClient asyncClient;
	
	public static AsyncHttpClient client() {
		if (asyncClient == null) {
			asyncClient = new AsyncHttpClient();
			asyncClient.setTimeout(HTTP_TIME_OUT);
		}
		return asyncClient;
	}

	public static void clearHttpClient() {
		if(asyncClient!=null){
			if(asyncClient.getHttpClient().getConnectionManager()!=null){
				asyncClient.getHttpClient().getConnectionManager().shutdown();
			}
		}
		asyncClient=null;
	}
}
