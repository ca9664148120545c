package com.galnenia.androidPlugin;

import com.unity3d.player.UnityPlayer;

/**
 * Entry point called from Unity, forwarding each request to the matching manager. Every callback
 * goes to the GameObject named by UNITY_CLASSNAME.
 */
public class PluginMain {
	/** 呼び出しのあったClass名 */
	static final String UNITY_CLASSNAME = "PluginController";

	private static PluginMain instance;

	/**
	 * インスタンスの取得
	 */
	public static PluginMain getInstance() {
		if (instance == null) {
			instance = new PluginMain();
		}
		return instance;
	}

	/* ========== unity sender ========== */
	/**
	 * UnitySendMessage()
	 * @param method
	 * @param message
	 */
	public void unitySendMessage(String method, String message) {
		// The first argument is the GameObject name. The method is one of the receiver names, such
		// as NetworkInfoReceiver or DialogResultReceiver.
		UnityPlayer.UnitySendMessage(UNITY_CLASSNAME, method, message);
	}

	/* ========== DeviceInfomation ========= */
	/**
	 * ネットワーク リスナースタート
	 */
	public void startNetworkInfoListener() {
		DeviceInfomation.getInstance().startNetworkInfoListener();
	}

	/**
	 * ネットワーク リスナーストップ
	 */
	public void stopNetworkInfoListener() {
		DeviceInfomation.getInstance().stopNetworkInfoListener();
	}

	/**
	 * バッテリ情報取得 リスナースタート
	 */
	public void startBatteryInfoListener() {
		DeviceInfomation.getInstance().startBatteryInfoListener();
	}

	/**
	 * バッテリ情報取得 リスナーストップ
	 */
	public void stopBatteryInfoListener() {
		DeviceInfomation.getInstance().stopBatteryInfoListener();
	}

	/* ========== Error Handler ========== */
	/**
	 * エラーハンドラーのセット
	 * @param path
	 */
	public void setExceptionHandler(String path) {
		// Replaces the process-wide default handler. Until this is called,
		// PluginUncaughtExceptionHandler.saveState writes nothing, and each call repoints the
		// report file.
		Thread.setDefaultUncaughtExceptionHandler(new PluginUncaughtExceptionHandler(path));
	}

	/* ========== PackageInfomation ========== */
	/**
	 * パッケージ情報取得要求
	 */
	public String getPackageInfo() {
		return PackageInfomation.getPackageInfo();
	}

	/* ========== DialogManager ========== */
	/**
	 * アラートダイアログの表示(ID指定型)
	 * @param id
	 * @param title
	 * @param items
	 * @param cancel
	 */
	public void showAlertDialog(int id, String title, String[] items, boolean cancel) {
		DialogManager.showAlertDialog(id, title, items, cancel);
	}

	/**
	 * アラートダイアログ結果取得
	 * @param id
	 * @return
	 */
	public String getDialogResult(int id) {
		// Polling alternative to the pushed result. It returns "" when nothing is stored and
		// consumes the result it returns.
		return DialogManager.getDialogResult(id);
	}

	/**
	 * アラートダイアログ結果削除
	 * @param id
	 */
	public void removeDiarogResult(int id) {
		// Discards a stored result without reading it.
		DialogManager.removeDialogResult(id);
	}

	/* ========== AuthGoogle ========== */
	/**
	 * googleアカウント認証要求
	 * @param showDialogSingleAccount
	 * @param isNewSession
	 */
	public void authenticateGoogleID(boolean showDialogSingleAccount, boolean isNewSession) {
		AuthGoogle.authenticate(showDialogSingleAccount, isNewSession);
	}

	/* ========== VibrateManager ========== */
	/**
	 * 振動（期間振動）
	 * @param milliseconds 振動時間(ミリ秒)
	 */
	public void vibrate(long milliseconds) {
		// Needs the VIBRATE permission.
		ExtendedSharedActivity.getVibrator().vibrate(milliseconds);
	}

	/**
	 * 振動（パターン振動）
	 * @param pattern OFF→ON→OFF→・・・の順の周期
	 * @param repeat 繰り返し開始位置のインデックス(-1で繰り返しなし)
	 */
	public void vibrate(long[] pattern, int repeat) {
		// Values alternate between off and on, starting with off. For example, {0,200,100,200}
		// with -1 gives two 200 ms pulses 100 ms apart. With repeat 0 or above it keeps vibrating
		// until vibrateOff.
		ExtendedSharedActivity.getVibrator().vibrate(pattern, repeat);
	}

	/**
	 * 振動 （OFF）
	 */
	public void vibrateOff() {
		ExtendedSharedActivity.getVibrator().cancel();
	}

	/* ========== WebViewManager ========== */
	/**
	 * WebViewを追加
	 * @param url
	 */
	public int webViewCreate(String url) {
		return WebViewManager.getInstance().create(url);
	}

	public int webViewCreate(String url, int width, int height, int x, int y) {
		return WebViewManager.getInstance().create(url, x, y, width, height);
	}

	/**
	 * WebViewを削除
	 * @param id
	 */
	public void webViewDestroy(int id) {
		WebViewManager.getInstance().destroy(id);
	}

	/**
	 * WebViewの表示・非表示
	 * @param id
	 * @param visible
	 */
	public void webViewSetVisibility(int id, boolean visible) {
		WebViewManager.getInstance().setVisibility(id, visible);
	}

	/**
	 * WebViewの大きさ・位置を設定
	 * @param id
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 */
	public void webViewSetRect(int id, int width, int height, int x, int y) {
		WebViewManager.getInstance().setRect(id, x, y, width, height);
	}

	/**
	 * WebViewで開くページのURLを読み込み
	 * @param id
	 * @param url
	 */
	public void webViewLoadURL(int id, String url) {
		WebViewManager.getInstance().loadURL(id, url);
	}

	/**
	 * WebViewで開くページのURL(POST)を読み込み
	 * @param id
	 * @param url
	 * @param postData
	 */
	public void webViewPostURL(int id, String url, byte[] postData) {
		WebViewManager.getInstance().postURL(id, url, postData);
	}

	/**
	 * WebViewで開くローカルのHTMLを読み込み
	 * @param id
	 * @param data
	 * @param mimeType
	 * @param encoding
	 */
	public void webViewLoadData(int id, String data, String mimeType, String encoding) {
		WebViewManager.getInstance().loadData(id, data, mimeType, encoding);
	}

	/**
	 * WebViewの現在のページを再読み込み
	 * @param id
	 */
	public void webViewReloadPage(int id) {
		WebViewManager.getInstance().reloadPage(id);
	}

	/**
	 * WebViewの一つ前のページを開く
	 * @param id
	 */
	public void webViewGoBackPage(int id) {
		WebViewManager.getInstance().goBackPage(id);
	}

	/**
	 * WebViewの一つ先のページを開く
	 * @param id
	 */
	public void webViewGoForwardPage(int id) {
		WebViewManager.getInstance().goForwardPage(id);
	}

	/**
	 * 個別スキーマを追加する
	 * @param scheme
	 */
	public void addSchema(String scheme) {
		WebViewManager.getInstance().addSchema(scheme);
	}

	/**
	 * 個別スキーマを削除する
	 * @param scheme
	 */
	public void removeSchema(String scheme) {
		WebViewManager.getInstance().removeSchema(scheme);
	}
}
