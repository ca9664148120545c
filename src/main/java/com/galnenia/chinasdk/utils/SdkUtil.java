/*
 * Blocking HTTP GET helper, used by GalneniaAuth on worker threads, plus a SHA-1 hex digest. In
 * httpGet each failure while parsing the URL, connecting or reading is logged and leaves a null
 * result, which callers treat the same as an empty reply.
 */
package com.galnenia.chinasdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class SdkUtil {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_VALUE = 20000;

    public static String httpGet(String path) {
        InputStreamReader in = null;
        String result = null;
        Debug.Log("HttpGet:" + path);
        HttpURLConnection connection = null;
        try {
            URL url;
            try {
                url = new URL(path);
            } catch (Exception e) {
                url = null;
                Debug.LogError("HttpGet:" + path + "exp:" + e);
            }
            if (null != url) {

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(TIMEOUT_VALUE);
                    connection.setConnectTimeout(TIMEOUT_VALUE);
                    in = new InputStreamReader(connection.getInputStream());
                } catch (Exception e) {
                    in = null;
                    Debug.LogError("HttpGet:" + path + "exp:" + e);
                }

                if (null != in) {
                    StringBuffer strBuf = new StringBuffer();
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(in);

                        String line = null;
                        // readLine drops line breaks, so a multi-line body comes back joined with
                        // no separators; an empty body gives an empty string, not null.
                        while ((line = bufferedReader.readLine()) != null) {
                            strBuf.append(line);
                        }
                        // Set only after a full read, so an error part way through the body still
                        // returns null.
                        result = strBuf.toString();
                    } catch (Exception e) {
                        Debug.LogError("HttpGet:" + path + "exp:" + e);
                    }
                }
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Debug.LogError("HttpGet:" + path + "exp:" + e);
                }
                in = null;
            }
        }
        Debug.Log("HttpGet:result:" + result);
        return result;
    }

    /**
     * Hashes value in the platform default encoding and writes two lowercase hex digits per byte,
     * 40 characters in all. Any exception, including a null value, gives an empty string.
     */
    public static String sha1(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(value.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Shifting and masking each half-byte keeps leading zeros and avoids the sign of
                // negative bytes: 0xF0 gives f then 0, and 0x0A gives 0 then a.
                sb.append(Integer.toHexString((messageDigest[i] >> 4) & 0x0f));
                sb.append(Integer.toHexString(0x0f & messageDigest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            if (Debug.IsDebug()) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
