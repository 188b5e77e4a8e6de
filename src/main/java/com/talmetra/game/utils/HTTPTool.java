/*
 * Runs blocking GET or POST requests with form-style name/value pairs, with 10-second connect and
 * read timeouts. getEntity builds and sends the request, and returns the response body only for
 * status 200. The byte, string and stream helpers each call getEntity and convert its entity,
 * giving null when it returns none. The last three methods check network state through
 * ConnectivityManager.
 */
package com.talmetra.game.utils;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPTool {
	private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

	/**
	 * Values for the method argument of the request helpers below.
	 */
	public static final int GET = 0;
	public static final int POST = 1;

	/* establish communication and get the object of entity */
	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> pairs, int method)
			throws ClientProtocolException, IOException {

		// Stays null unless the response status is exactly 200.
		HttpEntity entity = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpUriRequest request = null;
		// Only the GET branch extends this builder; POST sends the URL as given.
		StringBuilder sb = new StringBuilder(url);

		switch (method) {
		case GET:
			// Only values are URL-encoded, not names. For example, pairs (a,"1 2") and (b,"x")
			// give url?a=1+2&b=x.
			if (pairs != null && !pairs.isEmpty()) {
				sb.append('?');
				for (BasicNameValuePair pair : pairs) {
					sb.append(pair.getName()).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8")).append('&');
				}

				// Drops the '&' left after the last pair.
				sb.deleteCharAt(sb.length() - 1);
			}
			request = new HttpGet(sb.toString());
			break;
		case POST:
			request = new HttpPost(url);
			// With null pairs, the POST is sent with no body.
			if (pairs != null) {
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						pairs, "utf-8");
				((HttpPost) request).setEntity(postEntity);
			}
			break;
		}

		HttpResponse response = httpClient.execute(request);
		response.getHeaders("content-length");

		// Any other status, including other 2xx codes, shuts down the client's connection manager
		// and returns null.
		if (response.getStatusLine().getStatusCode() == 200) {

			// The connection stays open here so that the caller can still read the entity's
			// content.
			entity = response.getEntity();
		} else {
			httpClient.getConnectionManager().shutdown();
		}

		return entity;
	}

	/* get the request of server side for using byte */
	public static byte[] getBytes(String url,
			ArrayList<BasicNameValuePair> pairs, int method) throws IOException {

		byte[] b = null;

		HttpEntity entity = getEntity(url, pairs, method);

		if (entity != null) {

			// Reads the whole body into memory.
			b = EntityUtils.toByteArray(entity);

		}

		return b;

	}

	/* get back String from server side */
	public static String getString(String url,

	ArrayList<BasicNameValuePair> pairs, int method) throws ParseException,
			IOException {

		String s = null;

		HttpEntity entity = getEntity(url, pairs, method);

		if (entity != null) {

			// Decodes with the charset named in the response's Content-Type, falling back to
			// ISO-8859-1 when none is given.
			s = EntityUtils.toString(entity);

		}

		return s;

	}

	/* get back String from server side with specified code */
	public static String getString(String url,
			ArrayList<BasicNameValuePair> pairs, int method, String encoding)
			throws IOException {
		String s = null;

		HttpEntity entity = getEntity(url, pairs, method);
		if (entity != null) {

			// The given encoding applies only when the response names no charset of its own.
			s = EntityUtils.toString(entity, encoding);

		}

		return s;

	}

	/* get the content of the response as a stream */
	public static InputStream getStream(String url,
			ArrayList<BasicNameValuePair> pairs, int method) throws IOException {
		InputStream in = null;
		HttpEntity entity = getEntity(url, pairs, method);
		if (entity != null) {
			in = entity.getContent();
		}

		return in;
	}

	/**
	 * True only when there is an active network and it reports itself available.
	 */
	public static boolean isConnectInternet(Context paramActivity) {
		boolean flag = false;
		final NetworkInfo localNetworkInfo = ((ConnectivityManager) paramActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (localNetworkInfo != null)
			flag = localNetworkInfo.isAvailable();
		return flag;
	}

	/**
	 * Same result as isConnectInternet, but it queries the active network twice.
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network directly, whichever network is currently active.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

}
