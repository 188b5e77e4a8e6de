/*
 * Blocking HTTP helpers over Apache HttpClient, plus network-state checks. getEntity performs the
 * request and returns the body only on status 200. The getString, getBytes and getStream variants
 * each call it and convert that entity, passing null through when it is null. Each request builds
 * its own client with 5-second connect and read timeouts, so no connections are shared between
 * calls. The connectivity checks query the system ConnectivityManager through the given Context.
 */
package com.talmetra.arena.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPTool {
	private static final int SO_TIMEOUT = 5000; // ソケット受信タイムアウト
	private static final int REQUEST_TIMEOUT = 5000; // 接続タイムアウト

	// request method
	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * WebにアクセスしてHttpEntityを得る
	 */
	public static HttpEntity getEntity(String urlString,
			ArrayList<BasicNameValuePair> nameValues, int method)
			throws ClientProtocolException, IOException {
		HttpEntity entity = null;

		// parameter setting
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

		// HttpClient Object
		HttpClient client = new DefaultHttpClient(params);
		HttpUriRequest request = null;

		// request method setting
		StringBuilder urlBuff = new StringBuilder(urlString);
		switch (method) {
		case GET:
			// make URL at Get Method
			if (nameValues != null && !nameValues.isEmpty()) {
				urlBuff.append('?');
				for (BasicNameValuePair pair : nameValues) {
					urlBuff.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8")).append('&');
				}
				urlBuff.deleteCharAt(urlBuff.length() - 1);
			}
			request = new HttpGet(urlBuff.toString());
			break;
		case POST:
			request = new HttpPost(urlString);

			// For POST the pairs are sent as a UTF-8 form-encoded body; a null list sends the
			// request without a body.
			if (nameValues != null) {
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						nameValues, "utf-8");
				((HttpPost) request).setEntity(postEntity);
			}

			break;
		}

		// Web access
		HttpResponse response = client.execute(request);
		response.getHeaders("content-length");
		// Any status other than 200 shuts down this call's connection manager and returns null,
		// while I/O and protocol errors from execute are thrown to the caller.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = response.getEntity();
		} else {
			client.getConnectionManager().shutdown();
		}
		return entity;
	}

	/**
	 * WebにアクセスしてtoString()する
	 */
	public static String getString(String urlString,
			ArrayList<BasicNameValuePair> nameValues, int method)
			throws ParseException, IOException {
		String content = null;

		HttpEntity entity = getEntity(urlString, nameValues, method);
		if (entity != null) {
			// Without an explicit encoding, the charset declared by the entity is used, with the
			// library default as the fallback when none is declared.
			content = EntityUtils.toString(entity);
		}
		return content;
	}

	/**
	 * WebにアクセスしてtoString(encoding)する
	 */
	public static String getString(String urlString,
			ArrayList<BasicNameValuePair> nameValues, int method, String encoding)
			throws IOException {
		String content = null;

		HttpEntity entity = getEntity(urlString, nameValues, method);
		if (entity != null) {
			content = EntityUtils.toString(entity, encoding);
		}
		return content;
	}

	/**
	 * WebにアクセスしてtoByteArrayする
	 */
	public static byte[] getBytes(String urlString,
			ArrayList<BasicNameValuePair> nameValues, int method)
			throws IOException {
		byte[] b = null;

		HttpEntity entity = getEntity(urlString, nameValues, method);
		if (entity != null) {
			b = EntityUtils.toByteArray(entity);
		}
		return b;
	}

	/**
	 * WebにアクセスしてgetContentする
	 */
	public static InputStream getStream(String urlString,
			ArrayList<BasicNameValuePair> nameValues, int method)
			throws IOException {
		InputStream in = null;

		// The returned stream reads straight from the open response, so the caller has to read it
		// and close it.
		HttpEntity entity = getEntity(urlString, nameValues, method);
		if (entity != null) {
			in = entity.getContent();
		}
		return in;
	}

	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// A null active network info, as when no network is active, gives false; otherwise the
		// result is whether that network is available.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives the same result as isConnectInternet, but fetches the active network info once for
		// the null check and again for the availability test.
		return connManager.getActiveNetworkInfo() != null ? connManager
				.getActiveNetworkInfo().isAvailable() : false;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Looks only at the Wi-Fi network and asks whether it is connected, not merely available,
		// so it can be false while another network is active.
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}

}
