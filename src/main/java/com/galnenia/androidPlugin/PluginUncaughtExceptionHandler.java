/*
 * Writes plain-text error reports to a single file and serves as the process-wide uncaught
 * exception handler. Constructing an instance sets the static report path. Until then saveState
 * does nothing. Handled errors are written with a Continue marker, and uncaught ones are written
 * with an Exit marker before the process is terminated.
 */
package com.galnenia.androidPlugin;

import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

public class PluginUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Static so that saveState works from anywhere once any handler has been constructed; a second
	 * construction replaces the path.
	 */
	private static File BUG_REPORT_FILE;

	/* コンストラクタ */
	public PluginUncaughtExceptionHandler(String path) {
		BUG_REPORT_FILE = new File(path);
	}

	/**
	 * エラーログを書き込み
	 * @param th
	 */
	public static void saveState(Throwable th) {
		if (BUG_REPORT_FILE == null) { return; }

		try {
			// Any failure while writing is swallowed so logging never throws into the caller.
			writeReport(th, " apk Continue\r\n\r\n");
		} catch (Throwable th2) {}
	}

	/**
	 * エラーログを書き込み ＆ アプリケーションを終了させる
	 * @param th
	 */
	private void saveStateExit(Throwable th) {
		try {
			writeReport(th, " apk Exit\r\n\r\n");
		} catch (Throwable th2) {
			th2.printStackTrace();
		}

		// Exits after writing instead of passing the exception to a previous handler.
		System.exit(0);
	}

	private static void writeReport(Throwable th, String terminator) throws FileNotFoundException {

		// append is false, so each report overwrites the file and only the latest one survives.
		PrintWriter pWriter = new PrintWriter(new FileOutputStream(BUG_REPORT_FILE, false));

		// error info
		StringBuilder builder = new StringBuilder();
		pWriter.println("VERSION:" + PackageInfomation.getInstance().versionName + "J");
		pWriter.println("OS:" + Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + ")");
		pWriter.println("MODEL:" + Build.MODEL);

		// current date
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1; fields are not zero-padded.
		pWriter.println(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "T" +
				cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));

		// error info
		StackTraceElement elementArr[] = th.getStackTrace();
		int length = elementArr.length;
		StackTraceElement stackTraceElement;

		pWriter.println(th.getClass().getName() + ": " + th.getMessage());
		for (int i = 0; i < length; i++) {
			stackTraceElement = elementArr[i];
			builder.setLength(0);
			// Each frame is written as class#method:sourceLine.
			builder.append(stackTraceElement.getClassName()).append("#");
			builder.append(stackTraceElement.getMethodName()).append(":");
			builder.append(stackTraceElement.getLineNumber());

			pWriter.println(builder.toString());
		}

		// file write end
		pWriter.println(terminator);
		pWriter.close();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable th) {
		saveStateExit(th);
	}
}
