/*
 * Runs one HTTP POST on an AsyncTask. doPost stores the listener and passes the url, the encoded
 * body and the content type to execute. doInBackground sends them and returns the body text, or
 * null on any failure. onPostExecute then hands that value to the listener on the UI thread. An
 * AsyncTask runs only once, so each request needs a new SdkHttpTask.
 */
package com.galnenia.chinasdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Posts one request in the background and hands the response body (null on failure) to
 * the listener's onResponse, or calls onCancelled when the task was cancelled.
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {

    private SdkHttpListener mListener;

    /**
     * The context is not kept.
     */
    public SdkHttpTask(Context context) {
    }

    // Form fields (application/x-www-form-urlencoded)
    public void doPost(SdkHttpListener listener, List<NameValuePair> params, String url) {
        mListener = listener;
        // The execute arguments are positional: args[0] is the url, args[1] the body and args[2]
        // the content type. doInBackground reads them in that order.
        execute(url, URLEncodedUtils.format(params, "UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
    }

    // JSON body
    public void doPost(SdkHttpListener listener, JSONObject params, String url) {
        mListener = listener;
        execute(url, params.toString(), "application/json; charset=utf-8");
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(args[0]).openConnection();
            // The connect and read timeouts are 15 seconds each. A timeout throws and ends in the
            // null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", args[2]);
            OutputStream out = conn.getOutputStream();
            out.write(args[1].getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as a failure, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Debug.Log("SdkHttpTask " + args[0] + " status = " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Debug.Log("SdkHttpTask " + args[0] + " failed: " + e);
            return null;
        } finally {
            // The connection is disconnected on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel, so the listener gets only one of the two
        // calls.
        if (mListener != null) {
            mListener.onCancelled();
        }
    }
}
