/*
 * Sends HTTP GET and POST requests and returns the response body as UTF-8 text. It returns null on
 * any exception or on any status other than 200. Every request goes through execute, which builds
 * a new client with 15-second timeouts and shuts it down afterwards. The xUtils RequestParams
 * overload copies the body pairs and file parts into the map-based httpPost, which then picks
 * multipart or form encoding.
 */
package com.albetec.vlook.utils;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求，返回响应正文；失败时返回null
 */
public class HttpUtils {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String httpGet(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (Exception e) {
			LogHelper.e("httpGet " + url + " : " + e);
			return null;
		}
	}

	/**
	 * Same as httpGet.
	 */
	public static String getString(String url) {
		return httpGet(url);
	}

	public static String httpPost(String url, RequestParams params) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		// LinkedHashMap keeps the pairs in order; a repeated key keeps its first position but the
		// last value.
		for (String[] pair : params.getBodyParams()) {
			values.put(pair[0], pair[1]);
		}
		return httpPost(url, values, params.getFileParams());
	}

	// 有文件时以multipart提交，否则以表单提交
	public static String httpPost(String url, Map<String, Object> params, Map<String, File> files) {
		try {
			HttpPost post = new HttpPost(url);
			HttpEntity entity;
			if (files != null && !files.isEmpty()) {
				// Field values are UTF-8 encoded, so Chinese text reaches the server intact.
				MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8);
				if (params != null) {
					for (Map.Entry<String, Object> e : params.entrySet()) {
						multipart.addPart(e.getKey(), new StringBody(String.valueOf(e.getValue()), UTF8));
					}
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					multipart.addPart(e.getKey(), new FileBody(e.getValue()));
				}
				entity = multipart;
			} else {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				if (params != null) {
					for (Map.Entry<String, Object> e : params.entrySet()) {
						pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
					}
				}
				// With null params the form body is empty.
				entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			}
			post.setEntity(entity);
			return execute(post);
		} catch (Exception e) {
			LogHelper.e("httpPost " + url + " : " + e);
			return null;
		}
	}

	private static String execute(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			// Only 200 counts as success; other 2xx codes also return null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs on success, on a non-200 status and on exceptions, so no connection is kept
			// between calls.
			client.getConnectionManager().shutdown();
		}
	}
}
