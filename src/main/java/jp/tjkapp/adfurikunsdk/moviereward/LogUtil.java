/*
 * Writes through android.util.Log: debug at debug level, detail at verbose level.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.util.Log;

class LogUtil {
	void debug(String tag, String message) {
		Log.d(tag, message);
	}

	void detail(String tag, String message) {
		Log.v(tag, message);
	}
}
