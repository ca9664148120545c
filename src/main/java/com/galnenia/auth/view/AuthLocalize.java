/*
 * Loads a key=value string table for one language from the asset file prefix + "asoauth_string_" +
 * lang + ".txt" and serves lookups by key or by MsgId name. For "ru" and "fr" it also shrinks the
 * shared default and small font sizes used by every later dialog. A missing asset leaves the table
 * empty.
 */
package com.galnenia.auth.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AuthLocalize {
	private HashMap<String,String> localizeHash = new HashMap<String,String>();

	public AuthLocalize(Activity activity,String prefix,String lang) {
		if(lang.equals("ru") || lang.equals("fr"))
		{
			AuthViewConst.FONT_DEFAULT = 8;
			AuthViewConst.FONT_SMALL = 6;
		}

		try {
			AssetManager manager = activity.getAssets();
			InputStream is = null;
			try {
				is = manager.open(prefix+"asoauth_string_"+lang+".txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split("=");
					// A line without "=" or with more than one "=" is stored with an empty value;
					// for example, "a=b=c" stores key "a" with value "".
					if(parts.length == 2)
					{
						localizeHash.put(parts[0], parts[1]);
					}
					else
					{
						localizeHash.put(parts[0], "");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a name the file did not define.
	 */
	public String GetString(MsgId id){
		return localizeHash.get(id.name());
	}
	public String GetString(String key){
		return localizeHash.get(key);
	}
}
