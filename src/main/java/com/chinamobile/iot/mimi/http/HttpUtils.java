/*
 * Wraps shared android-async-http clients behind static GET and POST helpers that take a URL,
 * optional parameters or an entity body, and a response handler. The static block gives each
 * client the same timeout when the class loads, before any helper can run. async* helpers go
 * through asyncClient and sync* helpers go through synClient. The HTTPS helpers first install the
 * default SSL socket factory on that shared client, where it stays for later calls.
 */
package com.chinamobile.iot.mimi.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class HttpUtils {

	/**
	 * Timeout in milliseconds, so 10000 is 10 seconds; the static block applies it to every
	 * client.
	 */
	private static final int TIMEOUT_INT = 10000;
	/**
	 * One instance serves every async* helper and getAsynClient, so any setting changed on it
	 * applies to all later async requests.
	 */
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private static AsyncHttpClient asyncClients = new AsyncHttpClient();
	/**
	 * SyncHttpClient runs the request on the calling thread, so sync* helpers return only after
	 * the handler has run; Android forbids such network calls on the main thread.
	 */
	private static SyncHttpClient synClient = new SyncHttpClient();

	static {
	    asyncClients.setTimeout(TIMEOUT_INT);
		asyncClient.setTimeout(TIMEOUT_INT);
		synClient.setTimeout(TIMEOUT_INT);
	}

	public static void asyncGet(String urlString, AsyncHttpResponseHandler res) {
		asyncClient.get(urlString, res);
	}

	public static void asyncGet(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		asyncClient.get(urlString, params, res);
	}

	/**
	 * JsonHttpResponseHandler is itself an AsyncHttpResponseHandler, so this overload forwards
	 * exactly as the one above; Java picks it when the handler's static type is the JSON one.
	 */
	public static void asyncGet(String urlString, JsonHttpResponseHandler res) {
		asyncClient.get(urlString, res);
	}

	public static void asyncGet(String urlString, RequestParams params, JsonHttpResponseHandler res) {
		asyncClient.get(urlString, params, res);
	}

	public static void asyncGet(String uString, BinaryHttpResponseHandler bHandler) {
		asyncClient.get(uString, bHandler);
	}

	public static void asyncPost(String urlString, AsyncHttpResponseHandler res) {
		asyncClient.post( urlString, res);
	}

	public static void asyncPost(String urlString, RequestParams params, final AsyncHttpResponseHandler res) {
	    asyncClient.post( urlString, params, res);
	}

	public static void asyncHttpsPost(String urlString, RequestParams params, final AsyncHttpResponseHandler res) {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		// This changes the shared asyncClient, so the default factory stays in effect for every
		// later request through it, plain asyncPost calls included.
		asyncClient.setSSLSocketFactory(sf);
		asyncClient.post(urlString, params, res);
	}

	/**
	 * Posts a ready-made entity with applicationType as its content type; the library tracks the
	 * request under context for cancellation.
	 */
	public static void asyncHttpsPost(Context context, String url, HttpEntity entity, String applicationType, AsyncHttpResponseHandler res) {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		asyncClient.setSSLSocketFactory(sf);
		asyncClient.post(context, url, entity, applicationType, res);
	}

	public static void synHttpsPost(String urlString, RequestParams params, final AsyncHttpResponseHandler res) {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		// Sets the factory on the shared synClient, where it stays for later sync requests as
		// well.
		synClient.setSSLSocketFactory(sf);
		synClient.post(urlString, params, res);
	}

	public static void syncHttpsPost(Context context, String url, HttpEntity entity, String applicationType, AsyncHttpResponseHandler res) {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		synClient.setSSLSocketFactory(sf);
		synClient.post(context, url, entity, applicationType, res);
	}

	public static void asyncPost(Context context, String url, HttpEntity entity, String applicationType, AsyncHttpResponseHandler res) {
        asyncClient.post(context, url, entity, applicationType, res);
	}

	public static void asyncPost(String urlString, JsonHttpResponseHandler res) {
		asyncClient.post(urlString, res);
	}

	public static void asyncPost(String urlString, RequestParams params, JsonHttpResponseHandler res) {
		asyncClient.post(urlString, params, res);
	}

	public static void asyncPost(String uString, BinaryHttpResponseHandler bHandler) {
		asyncClient.post(uString, bHandler);
	}

	public static void syncGet(String urlString, RequestParams params, ResponseHandlerInterface responseHandler) {
		synClient.get(urlString, params, responseHandler);
	}

	public static void syncGet(String urlString, ResponseHandlerInterface res) {
		synClient.get(urlString, res);
	}

	public static void syncGet(String urlString, JsonHttpResponseHandler res) {
		synClient.get(urlString, res);
	}

	public static void syncGet(String urlString, RequestParams params, JsonHttpResponseHandler res) {
		synClient.get(urlString, params, res);
	}

	public static void syncGet(String uString, BinaryHttpResponseHandler bHandler) {
		synClient.get(uString, bHandler);
	}

	public static void syncPost(String urlString, ResponseHandlerInterface res) {
        synClient.post( urlString, res);
	}

	public static void syncPost(String urlString, RequestParams params, ResponseHandlerInterface res) {
		synClient.post( urlString, params, res);
	}

	public static void syncPost(String urlString, JsonHttpResponseHandler res) {
        synClient.post( urlString, res);
	}

	public static void syncPost(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        synClient.post( urlString, params, res);
	}

	public static void syncPost(Context context, String url, HttpEntity entity, String applicationType, AsyncHttpResponseHandler res) {
        synClient.post(context, url, entity, applicationType, res);
	}

	public static void syncPost(String uString, BinaryHttpResponseHandler bHandler) {
        synClient.post(uString, bHandler);
	}

	/**
	 * Returns the shared instance itself, so options a caller sets on it affect every helper here.
	 */
	public static AsyncHttpClient getAsynClient() {
		return asyncClient;
	}

	public static SyncHttpClient getSyncClient() {
		return synClient;
	}
}
