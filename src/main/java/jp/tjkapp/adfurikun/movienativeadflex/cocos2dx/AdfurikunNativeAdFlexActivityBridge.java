/*
 * Bridges a Cocos2d-x game to the Adfurikun SDK for flex native ads. It keeps the activity, the
 * app id and a lifecycle state in static fields that every instance shares. initAd registers the
 * id as NATIVE_AD_FLEX on the UI thread, and the instance methods record a state and forward
 * loading calls to the SDK. A bridge built after release runs initAd again with the stored id, and
 * loading restarts only when the recorded state is loading.
 */
package jp.tjkapp.adfurikun.movienativeadflex.cocos2dx;

import android.app.Activity;

import jp.tjkapp.adfurikun.CocosMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

//
// Android activity bridge
//
public class AdfurikunNativeAdFlexActivityBridge {

	private static String SDK_VER = "1.14.0";

	/**
	 * Static so that the UI-thread runnable in initAd sees the activity from the latest
	 * constructor.
	 */
	private static Activity activity = null;

	private static int stateIdle = 1;
	private static int stateLoading = 2;
	private static int stateStopped = 3;
	private static int statePlayed = 4;
	private static int stateReleased = 5;
	/**
	 * Zero means no lifecycle method has recorded a state yet.
	 */
	private static int state = 0;

	private static String appId;

	public static void initAd(final String appId) {
		AdfurikunNativeAdFlexActivityBridge.runOnUi(activity, new Runnable() {
			public void run() {
				AdfurikunSdk.initialize(activity);

				AdfurikunSdk.addAppId(appId, AdfurikunMovieType.AdType.NATIVE_AD_FLEX);

				AdfurikunSdk.setPlatformInfo("cocos", SDK_VER);

				AdfurikunSdk.setAdfurikunMovieListener(CocosMovieListener.getInstance());
				if(state == stateLoading) {
					AdfurikunSdk.startLoading(appId);
				}
				// Set only after registration, so startLoading, stopLoading and release pass null
				// until this runnable runs.
				AdfurikunNativeAdFlexActivityBridge.appId = appId;
			}
		});
	}

	public AdfurikunNativeAdFlexActivityBridge(Activity act) {
		activity = act;
		if(state == stateReleased) {
			AdfurikunNativeAdFlexActivityBridge.initAd(appId);
		}
	}

	public void markIdle() {
		state = stateIdle;
	}

	public void startLoading() {
		state = stateLoading;
		AdfurikunSdk.startLoading(appId);
	}

	public void stopLoading() {
		state = stateStopped;
		AdfurikunSdk.stopLoading(appId);
	}

	public void markPlayed() {
		state = statePlayed;
	}

	public void release() {
		state = stateReleased;
		AdfurikunSdk.removeAppId(appId);
		AdfurikunSdk.releaseAdfurikunMovieListener();
	}

	// Callback bridge method to C++ layer
	public static native void onPrepareSuccess(String appId);
	public static native void onStartPlaying(String appId, String advertisingId);
	public static native void onFailedPlaying(String appId);
	public static native void onFinishedPlaying(String appId);
	public static native void onAdClose(String appId);

	//
	// Helper method
	//
	private static void runOnUi(Activity act, Runnable r) {
		// With no activity the runnable is dropped, so calling initAd before any constructor has
		// no effect.
		if(act != null) act.runOnUiThread(r);
	}
}
