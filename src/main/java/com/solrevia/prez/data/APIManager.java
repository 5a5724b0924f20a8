/*
 * Thin HTTP layer over the Apache HttpClient. request checks connectivity, prefixes
 * Constants.BASE_URL and calls connect. connect builds a request for the chosen method, attaches
 * an optional string body and headers, and returns the response body as text. Transport failures
 * are not thrown; they come back as a JSON error object in that same text, so callers must parse
 * the result to tell success from failure. A new client is created and shut down for every call.
 */
package com.solrevia.prez.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solrevia.prez.util.ConnectionManager;
import com.solrevia.prez.util.Constants;
import com.solrevia.prez.util.NoInternetConnectionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManager {
	public enum Method { POST, GET, PUT, DELETE };
	private Context context;
	private static APIManager instance;
	
	private APIManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Lazily created singleton. It keeps the context from the first call, and later context
	 * arguments are ignored.
	 */
	protected static APIManager getInstance(Context context) {
		if(instance == null)
			instance = new APIManager(context);
		return instance;
	}
	
	/**
	 * Reads line by line and appends a newline after each line, so a body without a trailing
	 * newline gains one and \r\n endings become \n. Bytes are decoded with the platform default
	 * charset. A read error is only printed, and the text read so far is returned. The stream is
	 * closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	private String connect(String url, Method method, Bundle headers, String dataDeleteOrPostOrPut) {
		HttpClient httpClient = new DefaultHttpClient();
		// Turns off Expect: 100-continue, so a body is sent with the request instead of waiting
		// for an interim reply from the server.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		
		HttpRequestBase request = null;
		switch (method) {
		case POST:
			request = new HttpPost(url);
			try {
				((HttpPost)request).setEntity((new StringEntity(dataDeleteOrPostOrPut)));
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.LOG_TAG,"POST params exception", e);
			}
			break;
		case GET:
			request = new HttpGet(url);
			break;
		case PUT:
			request = new HttpPut(url);
			try {
				((HttpPut)request).setEntity((new StringEntity(dataDeleteOrPostOrPut)));
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.LOG_TAG,"PUT params exception", e);
			}
			break;
		case DELETE:
			// The stock HttpDelete cannot carry an entity, so the inner subclass is used to send
			// the body with DELETE.
			request = new HttpDeleteWithBody(url);
			try {
				((HttpDeleteWithBody)request).setEntity((new StringEntity(dataDeleteOrPostOrPut)));
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.LOG_TAG,"DELETE params exception", e);
			}
			break;

		default:
			request = new HttpGet(url);
			break;
		}
		
		/* add headers */
		if(headers != null) {
			Iterator<String> iterator = headers.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				request.addHeader(key, headers.getString(key));
			}
		}
		
		String result = null;
		try {
			// The body is returned whatever the HTTP status, so an error page reaches the caller
			// as ordinary text.
			HttpResponse response = httpClient.execute(request);
			HttpEntity httpEntity = response.getEntity();
			InputStream in = httpEntity.getContent();
				
			result = APIManager.convertStreamToString(in);
		} catch (ClientProtocolException e) {
			// Produces {"error":{"type":...,"message":...}}. This text has no success field, so
			// ContentManager's getString("success") throws JSONException on it.
			result = errorObject("ClientProtocolException", e.getMessage());
		} catch (IOException e) {
			result = errorObject("IOException", e.getMessage());
		}
		// Runs after both success and the caught exceptions and releases the client's connections.
		// The response stream was already closed while it was read.
		httpClient.getConnectionManager().shutdown();
		
		return result;
	}
	
	private String errorObject(String name, String message) {
		JSONObject errorObject = new JSONObject();
		try {
			JSONObject error = new JSONObject();
			error.put("type", name);
			error.put("message", message);
			
			errorObject.put("error", error);
		} catch (JSONException e) {}
		return errorObject.toString();
	}
	
	/**
	 * Throws NoInternetConnectionException before any network attempt when ConnectionManager
	 * reports no connection. Example: query "/sessions" is sent to BASE_URL + "/sessions" with no
	 * headers.
	 */
	protected String request(String query, Method method, String dataDeleteOrPostOrPut) throws NoInternetConnectionException {
		if(!ConnectionManager.getInstance(context).isConnected()) {
			throw new NoInternetConnectionException();
		}
		
		return connect(Constants.BASE_URL+query, method, null, dataDeleteOrPostOrPut);
	}
	
	/**
	 * A DELETE request that can carry an entity; getMethod supplies the verb, and the constructors
	 * only set the URI.
	 */
	class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase     {
		   public String getMethod()
		   {
		      return "DELETE";
		   }
		   public HttpDeleteWithBody(final String uri) {
		      super();
		      setURI(URI.create(uri));
		   }
		   public HttpDeleteWithBody(final URI uri) {
		      super();
		      setURI(uri);
		   }
		   public HttpDeleteWithBody() { super(); }
		}
}
