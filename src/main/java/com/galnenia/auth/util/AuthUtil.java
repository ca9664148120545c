/*
 * Static helpers for the auth module's HTTP traffic and debug logging. httpGet and httpPost both
 * build a User-Agent from the package name and app version stored by setPackageInfo, and both use
 * 5-second timeouts. On a non-200 status or any exception they sleep two seconds in waitforServer,
 * then return an empty string or null. Debug logging and stack traces appear only when the
 * GalneniaAccount singleton's debugOutput flag is set, and httpGet also reads that singleton's
 * retry switch.
 */
package com.galnenia.auth.util;

import android.util.Log;

import com.galnenia.auth.GalneniaAccount;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AuthUtil {
	/**
	 * Writes to the Android log under the tag "GalneniaAccount" only when debug output is enabled.
	 */
	public static void DebugOutput(String value){
		if(GalneniaAccount.getInstance().debugOutput){
			Log.d("GalneniaAccount",value);
		}
	}
	public static String httpGet(String url) {
		return httpGet(url,"none");
	}
	/**
	 * Returns only the first line of a 200 response body, or "" on any other status or exception.
	 * The tag is appended to the User-Agent, so a null tag becomes "|tag:".
	 */
	public static String httpGet(String url,String tag) {
		AuthUtil.DebugOutput("httpGet=" + url);
		
		String ret = "";
		InputStream istream = null;
		BufferedReader buffer = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		boolean isRetryOff = GalneniaAccount.getInstance().getIsRetryOff();
		try {
			// With zero retries and no resending of already-sent requests, a failed call fails
			// once instead of being repeated by the client.
			if(isRetryOff) {
				AuthUtil.DebugOutput("httpGet retryOff");
				DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
				httpClient.setHttpRequestRetryHandler(retryHandler);
			}
			HttpParams params = httpClient.getParams();
			if(tag == null){
				tag = "";
			}
			params.setParameter(CoreProtocolPNames.USER_AGENT, AuthUtil.createUserAgent()+ "|tag:" + tag);
			AuthUtil.DebugOutput("UserAgent Write:"+params.getParameter(CoreProtocolPNames.USER_AGENT).toString());
			
			// Connect and per-read timeouts are 5000 ms each; an expired timeout throws into the
			// catch block, which adds a further 2000 ms wait.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpGet method = new HttpGet();
			method.setURI(new URI(url));
			
			HttpResponse response = httpClient.execute(method);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				istream = response.getEntity().getContent();
				buffer =new BufferedReader(new InputStreamReader(istream, "UTF-8"));
				ret = buffer.readLine();
				AuthUtil.DebugOutput("httpGetResult=" + ret);
				istream.close();
				buffer.close();
			}else{
				AuthUtil.DebugOutput("httpGet Error:"+url+","+status.getStatusCode());
				waitforServer();
			}
		} catch (Exception e) {
			if(GalneniaAccount.getInstance().debugOutput)
			{
				e.printStackTrace();
			}
			AuthUtil.DebugOutput("httpGet Exception:"+url+e);
			waitforServer();
		} finally {
			// Shutting the connection manager down releases the client's connections whether the
			// request succeeded or threw; a new client is built on every call.
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}
	/**
	 * Stored by setPackageInfo; until it is called, the User-Agent carries "package:null" and
	 * "app:0".
	 */
	private static int appVersion;
	private static String packageName;
	/**
	 * Example: with packageName "com.example.game" and appVersion 12, the result is the http.agent
	 * system property followed by "|package:com.example.game|sdk:2.7.6+Dummy|app:12".
	 */
	private static String createUserAgent(){
		StringBuffer userAgentString = new StringBuffer();
		userAgentString.append(System.getProperty("http.agent"));
		userAgentString.append("|package:");
		userAgentString.append(packageName);
		userAgentString.append("|sdk:");
		userAgentString.append("2.7.6+Dummy");
		userAgentString.append("|app:");
		userAgentString.append(Integer.toString(appVersion));
		return userAgentString.toString();
	}
	public static void setPackageInfo(String packageName, int appVersion){
		AuthUtil.packageName = packageName;
		AuthUtil.appVersion = appVersion;
	}
	/**
	 * Blocks the calling thread for 2000 ms. An interrupt ends the wait early, and its stack trace
	 * is printed only in debug mode.
	 */
	public static void waitforServer(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			if(GalneniaAccount.getInstance().debugOutput){
				e.printStackTrace();				
			}
		}
	}
	
	/**
	 * Sends param as the raw POST body. Returns parsed JSON on 200, and null on any other status,
	 * exception or invalid JSON, after a 2-second wait.
	 */
	public static JSONObject httpPost(String uri,String param){
		JSONObject jsonObject = null;
		HttpURLConnection conn = null;
		DebugOutput("uri="+uri);
		DebugOutput("post="+param);
		try{
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("User-Agent",createUserAgent());
			AuthUtil.DebugOutput("UserAgent Write:"+conn.getRequestProperties().get("User-Agent").toString());

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
			writer.write(param);
			writer.flush();
			
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK){
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				String body = "";
				// Lines are joined with no separator before parsing. A body that is not valid JSON
				// makes the JSONObject constructor throw, which reaches the catch block.
				while ((line = reader.readLine()) != null) {
					body += line;
				}
				DebugOutput("json="+body);
				jsonObject =  new JSONObject(body);
			} else {
				DebugOutput("httpPost Error:"+uri+","+param+","+conn.getResponseCode());
				waitforServer();
			}
		}catch(Exception e){
			if(GalneniaAccount.getInstance().debugOutput)
			{
				e.printStackTrace();
			}
			waitforServer();
		}finally{
			if (conn != null){
				conn.disconnect();
			}
		}
		return jsonObject;
	}
}
