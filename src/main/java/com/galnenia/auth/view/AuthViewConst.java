/*
 * Text sizes shared by the auth screens; these fields are mutable statics.
 */
package com.galnenia.auth.view;

// 画面共通の定数(文字サイズはdp、300x150dpのダイアログ向け)
public class AuthViewConst {
	public static int FONT_DEFAULT = 12;
	public static int FONT_SMALL = 9;
}
