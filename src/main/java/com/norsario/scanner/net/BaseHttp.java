/*
 * Shares one AsyncHttpClient, created on the first client() call with timeout 60 * 1000.
 * clearHttpClient() shuts down its connection manager and clears the field, so the next client()
 * call builds a new one.
 */
package com.norsario.scanner.net;

import com.norsario.scanner.net.async.AsyncHttpClient;

public class BaseHttp {
	private static AsyncHttpClient asyncClient;
	private static final int HTTP_TIME_OUT = 60 * 1000;
	public static AsyncHttpClient client() {

		if (null == asyncClient) {
			asyncClient = new AsyncHttpClient();
			asyncClient.setTimeout(HTTP_TIME_OUT);
			return asyncClient;
		} else {
			return asyncClient;
		}
	}
	public static void clearHttpClient(){
		if(asyncClient!=null&&asyncClient.getHttpClient().getConnectionManager()!=null){
			asyncClient.getHttpClient().getConnectionManager().shutdown();
		}
		asyncClient = null;
		
	}

}
