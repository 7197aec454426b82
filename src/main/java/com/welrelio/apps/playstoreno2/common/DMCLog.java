/*
 * Thin wrapper over android.util.Log. Each level method substitutes the default tag when the given
 * tag is null, and all output ends in println, which writes nothing unless Global.IS_SHOW_LOG is
 * true.
 */
package com.welrelio.apps.playstoreno2.common;

import android.util.Log;

import com.welrelio.apps.playstoreno2.Global;

public class DMCLog {
	private DMCLog() {
	}

	/**
	 * Default tag used whenever a caller passes a null tag.
	 */
	private static final String TAG = "QueenAlba";
	/**
	 * Aliases for the android.util.Log priority levels, passed straight through to Log.println.
	 */
	private static final int VERBOSE = Log.VERBOSE;
	private static final int INFO = Log.INFO;
	private static final int DEBUG = Log.DEBUG;
	private static final int WARN = Log.WARN;
	private static final int ERROR = Log.ERROR;

	public static void v(String tag, String msg) {
		DMCLog.println(VERBOSE, (tag == null ? TAG : tag), msg);
	}

	public static void d(String tag, String msg) {
		DMCLog.println(DEBUG, (tag == null ? TAG : tag), msg);
	}

	public static void i(String tag, String msg) {
		DMCLog.println(INFO, (tag == null ? TAG : tag), msg);
	}

	public static void w(String tag, String msg) {
		DMCLog.println(WARN, (tag == null ? TAG : tag), msg);
	}

	public static void e(String tag, String msg) {
		DMCLog.println(ERROR, (tag == null ? TAG : tag), msg);
	}

	public static void v(String tag, String clsName, String msg) {
		DMCLog.println(VERBOSE, (tag == null ? TAG : tag), clsName, msg);
	}

	public static void d(String tag, String clsName, String msg) {
		DMCLog.println(DEBUG, (tag == null ? TAG : tag), clsName, msg);
	}

	public static void i(String tag, String clsName, String msg) {
		DMCLog.println(INFO, (tag == null ? TAG : tag), clsName, msg);
	}

	public static void w(String tag, String clsName, String msg) {
		DMCLog.println(WARN, (tag == null ? TAG : tag), clsName, msg);
	}

	public static void e(String tag, String clsName, String msg) {
		DMCLog.println(ERROR, (tag == null ? TAG : tag), clsName, msg);
	}

	/**
	 * Every other method routes through here, so this single check decides whether anything
	 * reaches the system log.
	 */
	public static void println(int priority, String tag, String outMsg) {
		if (!Global.IS_SHOW_LOG) {
			return;
		}
		Log.println(priority, tag, outMsg);
	}

	/**
	 * The class-name variants prefix the message, so clsName "Main" with msg "start" logs as
	 * "[Main] : start".
	 */
	public static void println(int priority, String tag, String clsName,
			String msg) {
		println(priority, tag, makeFilterMsg(clsName, msg));
	}

	private static String makeFilterMsg(String clsName, String msg) {
		final StringBuilder sb = new StringBuilder();
		sb.append("[").append(clsName).append("]");
		sb.append(" : ").append(msg);
		return sb.toString();
	}
}
