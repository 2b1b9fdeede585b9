/*
 * Posts work to the activity's UI thread, and drops it silently when the activity is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

class ThreadHelper {
	static void runOnUiThread(Activity activity, Runnable runnable) {
		if (activity != null) activity.runOnUiThread(runnable);
	}
}
