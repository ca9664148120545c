/*
 * Picks the non-deprecated Android call when the running API level provides it: getSize from API
 * 13 on instead of getWidth and getHeight, and setBackground from API 16 on instead of
 * setBackgroundDrawable.
 */
package com.galnenia.auth.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ResolveDeprecatedUtil {
	public static Point getDisplaySize(Activity activity){
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size;
		// Both branches yield the default display's size in pixels, with x as width and y as
		// height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
		    size = new Point(display.getWidth(), display.getHeight());
		} else {
		    size = new Point();
		    display.getSize(size);
		}
		return size;
	}
	@SuppressWarnings("deprecation")
	public static void setBackGround(View view,Drawable drawable){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
		    view.setBackground(drawable);
		}
	}
}
