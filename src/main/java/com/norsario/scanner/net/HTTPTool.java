/*
 * Sends blocking GET or POST requests through Apache HttpClient and returns the response body in
 * several forms. getEntity builds the request and returns the entity only on status 200. getBytes,
 * both getString variants and getStream read that entity, or return null when getEntity does. The
 * network checks query Android's ConnectivityManager.
 */
package com.norsario.scanner.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.util.EntityUtils;

public class HTTPTool {
	public static final int GET = 0;
	public static final int POST = 1;
	private static final int REQUEST_TIMEOUT = 5 * 1000; // 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 5 * 1000; // 设置等待数据超时5秒钟

	/**
	 * 获取请求的数据
	 * 
	 * @param url
	 *            连接地址
	 * @param params
	 *            请求参数
	 * @param method
	 *            请求模式
	 * @return 数据流
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> params, int method)
			throws ClientProtocolException, IOException {
		HttpEntity retvalue = null;
		/* 建立HTTP连线 */
		BasicHttpParams httpParams = new BasicHttpParams();
		// Both timeouts are in milliseconds, so a slow connect, or more than 5 seconds without
		// incoming data, fails with an IOException that reaches the caller.
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		// Each call builds its own client, so calls share no connection pool.
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpUriRequest httpRequest = null;
		StringBuilder sb = new StringBuilder(url);
		switch (method) {
		case GET:
			// A null or empty list sends the bare URL with no '?'; with the pair (q, "a b") the
			// URL becomes url?q=a+b.
			if (params != null && !params.isEmpty()) {
				sb.append('?');
				for (BasicNameValuePair param : params) {
					sb.append(URLEncoder.encode(param.getName(), "utf-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
				}
				// Drops the trailing '&' left by the loop, e.g. "a=1&b=2&" becomes "a=1&b=2".
				// Names and values are URL-encoded as UTF-8.
				sb.deleteCharAt(sb.length() - 1);
			}
			httpRequest = new HttpGet(sb.toString());
			break;
		case POST:
			httpRequest = new HttpPost(url);
			// Null params send a POST with no body; an empty list sends an empty form body.
			if (params != null) {
				HttpEntity postEntity = new UrlEncodedFormEntity(params, "utf-8");
				((HttpPost) httpRequest).setEntity(postEntity);
			}
			break;
		}
		HttpResponse response = httpClient.execute(httpRequest);// HttpResponse用来存放请求后的返回结果
		response.getHeaders("content-length");
		// Only status 200 yields an entity; any other code, including other 2xx codes, shuts down
		// this call's connection manager and returns null.
		if (response.getStatusLine().getStatusCode() == 200) {
			/* 取得回应实体 */
			retvalue = response.getEntity();
		} else {
			httpClient.getConnectionManager().shutdown();
		}
		// On 200 the client stays open so the caller can still read the entity's content.
		return retvalue;
	}

	/**
	 * Reads the whole body into memory; returns null when getEntity returns null.
	 */
	public static byte[] getBytes(String url,
			ArrayList<BasicNameValuePair> params, int method)
			throws IOException {
		byte[] b = null;
		HttpEntity entity = getEntity(url, params, method);
		if (entity != null) {
			b = EntityUtils.toByteArray(entity);
		}
		return b;
	}

	/**
	 * Decodes with the charset the entity declares, or ISO-8859-1 when it declares none.
	 */
	public static String getString(String url,
			ArrayList<BasicNameValuePair> params, int method)
			throws ParseException, IOException {
		String retvalue = null;
		HttpEntity entity = getEntity(url, params, method);
		if (entity != null) {
			retvalue = EntityUtils.toString(entity);
		}
		return retvalue;
	}

	/**
	 * CHARSET is used only when the response declares no charset of its own.
	 */
	public static String getString(String url,
			ArrayList<BasicNameValuePair> params, int method, String CHARSET)
			throws IOException {
		String retvalue = null;
		HttpEntity entity = getEntity(url, params, method);
		if (entity != null) {
			retvalue = EntityUtils.toString(entity, CHARSET);
		}
		return retvalue;
	}

	/**
	 * Returns the live content stream; the caller must read it and close it.
	 */
	public static InputStream getStream(String url,
			ArrayList<BasicNameValuePair> params, int method)
			throws IOException {
		InputStream retvalue = null;
		HttpEntity entity = getEntity(url, params, method);
		if (entity != null) {
			retvalue = entity.getContent();
		}
		return retvalue;
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnectInternet(Context context) {
		// False when there is no active network; otherwise whether that network is available.
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives the same result as isConnectInternet, but looks up the active network twice.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only the Wi-Fi network's connected state, not whether it is the active network.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}
}
