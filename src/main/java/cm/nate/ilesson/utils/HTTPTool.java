/*
 * Sends one HTTP GET or POST per call through Apache HttpClient, with 5-second connect and read
 * timeouts, and hands back the body of a 200 response as an entity, bytes, a string or a stream;
 * it also answers network-availability questions through ConnectivityManager. getEntity builds and
 * runs the request, and the four wrappers call it and convert a non-null entity, passing null
 * through for any other status. Each call builds its own client, so no state is shared between
 * calls.
 */
package cm.nate.ilesson.utils;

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
import org.apache.http.util.EntityUtils;

public class HTTPTool {
	
	/**
	 * Values for the method argument of getEntity and its wrappers: GET carries parameters in the
	 * query string, POST in a form body.
	 */
	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * Milliseconds allowed to establish the connection; SO_TIMEOUT bounds each wait for data on
	 * the open socket.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;  
    private static final int SO_TIMEOUT = 5 * 1000;  
    
    /**
     * Returns the response entity only for status 200; for any other status it shuts down this
     * call's connection manager and returns null. Connection, timeout and protocol failures
     * propagate as exceptions.
     */
    public static HttpEntity getEntity(String url, ArrayList<BasicNameValuePair> paramList,int method)
			throws ClientProtocolException, IOException{
    	
    	HttpEntity entity = null;
      	BasicHttpParams httpParameters = new BasicHttpParams();  
      	HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);  
      	HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);  
    	HttpClient client = new DefaultHttpClient(httpParameters);
    	HttpUriRequest request = null;
    	StringBuilder url_get = new StringBuilder(url);
    	switch (method) {
		case GET:
			// A null or empty list leaves the URL untouched, so no bare '?' is added.
			if(paramList != null && !paramList.isEmpty()){
				url_get.append('?');
				for(BasicNameValuePair param : paramList){
					// Names and values are percent-encoded as UTF-8 and a null value becomes
					// empty, e.g. [a=1, b=null] gives url?a=1&b= once the last '&' is dropped.
					url_get.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
							.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
				}
				url_get.deleteCharAt(url_get.length() - 1);
			}
			request = new HttpGet(url_get.toString());
			break;
		case POST:
			// POST keeps the plain url and sends parameters as a UTF-8 form-encoded body; a null
			// list sends no body.
			request = new HttpPost(url);
			if(paramList != null){
				UrlEncodedFormEntity m_entity = new UrlEncodedFormEntity(paramList, "utf-8");
				((HttpPost)request).setEntity(m_entity);
			}
			break;
		default:
			break;
		}
		HttpResponse response = client.execute(request);
		
		response.getHeaders("content-length");
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			entity = response.getEntity();
		} else {
			// The client is left open on success so the caller can still read the entity's
			// content.
			client.getConnectionManager().shutdown();
		}
		return entity;
    }
    
    public static byte[] getBytes(String url, ArrayList<BasicNameValuePair> paramList,int method) throws IOException {
		byte[] b = null;
		HttpEntity entity = getEntity(url, paramList, method);
		if (entity != null) {
			b = EntityUtils.toByteArray(entity);
		}
		return b;
	}
    
    public static String getString(String url, ArrayList<BasicNameValuePair> paramList,int method) throws ParseException, IOException {
		String content = null;
		HttpEntity entity = getEntity(url, paramList, method);
		if (entity != null) {
			// The charset comes from the response's Content-Type, falling back to ISO-8859-1 when
			// none is declared.
			content = EntityUtils.toString(entity);
		}
		return content;
	}
    
    public static String getString(String url, ArrayList<BasicNameValuePair> paramList,int method, String encoding) throws IOException {
		String content = null;
		HttpEntity entity = getEntity(url, paramList, method);
		if (entity != null) {
			// encoding applies only when the response declares no charset of its own.
			content = EntityUtils.toString(entity, encoding);
		}
		return content;
	}
    
    public static InputStream getStream(String url, ArrayList<BasicNameValuePair> paramList,int method) throws IOException {
		InputStream in = null;
		HttpEntity entity = getEntity(url, paramList, method);
		// Returns the response's content stream unread; the caller reads and closes it.
		if (entity != null) {
			in = entity.getContent();
		}
		return in;
	}
    
	/**
	 * False when no network is active; otherwise whatever the active network reports as available.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks at the Wi-Fi network specifically, whichever network is active.
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();

	}
}
