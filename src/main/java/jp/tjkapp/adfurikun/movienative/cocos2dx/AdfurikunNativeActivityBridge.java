/*
 * Shows Adfurikun native movie ads over a Cocos2d-x activity. It keeps one SDK ad object per ad id
 * in a static map and puts every ad view inside a single shared FrameLayout, which is added as
 * content over the activity. showAd moves to the UI thread, where placeAd builds the ad and
 * attaches the layout hidden. The load listener shows the layout once the SDK reports the ad
 * loaded, and both listeners pass events on to native C++ callbacks. resume, pause and removeAll
 * act on every stored ad and record a state that later placements copy, and after removeAll a new
 * bridge shows the last placement again.
 */
package jp.tjkapp.adfurikun.movienative.cocos2dx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

//
// Android activity bridge
//
public class AdfurikunNativeActivityBridge {

	private static String SDK_VER = "1.14.0";

	private static Activity activity = null;

	private static int stateIdle = 1;
	private static int stateResumed = 2;
	private static int statePaused = 3;
	private static int stateLoaded = 4;
	private static int stateRemoved = 5;
	/**
	 * Zero means none of resume, pause or removeAll has run, so placeAd neither resumes nor pauses
	 * a new ad.
	 */
	private static int state = 0;

	private static HashMap<String, AdfurikunMovieNativeAd> nativeAds = new HashMap<String, AdfurikunMovieNativeAd>();
	/**
	 * These fields hold the geometry of the last placeAd call, which the constructor replays once
	 * removeAll has run.
	 */
	private static String lastAdId = null;
	private static int leftMargin;
	private static int topMargin;
	private static int width;
	private static int height;

	private static class NativeLoadListener implements AdfurikunNativeAdLoadListener {

		@Override
		public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String adId) {
			// The id is looked up again here: if removeAll has cleared the map, the load is
			// reported as an error carrying OTHER_ERROR's ordinal instead of showing the layout.
			AdfurikunMovieNativeAd ad = AdfurikunNativeActivityBridge.getAd(adId);
			if(ad != null){
				AdfurikunNativeActivityBridge.onNativeMovieAdViewLoadFinish(adId);
				// This shows the whole shared layout, not just this ad's view, and brings it in
				// front of the game view.
				AdfurikunNativeActivityBridge.setVisible(true);
			} else {
				AdfurikunNativeActivityBridge.onNativeMovieAdViewLoadError(adId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
			}
		}

		@Override
		public void onNativeAdLoadError(AdfurikunMovieError error, String adId) {
			// Error types cross to C++ as enum ordinals, so the native side reads them by their
			// position in the enum.
			AdfurikunNativeActivityBridge.onNativeMovieAdViewLoadError(adId, error.errorType.ordinal());
		}
	}

	private static class NativeVideoListener implements AdfurikunNativeAdVideoListener {

		@Override
		public void onNativeAdViewPlayStart(String adId) {
			AdfurikunNativeActivityBridge.onNativeMovieAdViewPlayStart(adId);
		}

		@Override
		public void onNativeAdViewPlayFinish(String adId, Boolean completed) {
			AdfurikunNativeActivityBridge.onNativeMovieAdViewPlayFinish(adId, completed);
		}

		@Override
		public void onNativeAdViewPlayFail(String adId, AdfurikunMovieError error) {
			AdfurikunNativeActivityBridge.onNativeMovieAdViewPlayFail(adId, error.errorType.ordinal());
		}
	}

	public static void showAd(final String adId, final int leftMargin, final int topMargin, final int width, final int height) {
		AdfurikunNativeActivityBridge.runOnUi(activity, new Runnable() {
			public void run() {
				AdfurikunNativeActivityBridge.placeAd(adId, leftMargin, topMargin, width, height);
			}
		});
	}

	protected static void placeAd(String adId, int leftMargin, int topMargin, int width, int height) {
		AdfurikunSdk.setPlatformInfo("cocos", SDK_VER);

		// Placing an id that already has an ad removes the old ad first, so each id maps to at
		// most one ad.
		if(nativeAds.containsKey(adId)) {
			AdfurikunMovieNativeAd nativeAd = nativeAds.get(adId);
			if(nativeAd != null) {
				nativeAd.remove();
				nativeAds.remove(adId);
			}
		}
		// width and height size the ad itself, while the margins set below position the shared
		// layout.
		AdfurikunMovieNativeAd nativeAd = new AdfurikunMovieNativeAd(activity, adId, width, height);
		nativeAd.setAdfurikunNativeAdLoadListener(new NativeLoadListener());
		nativeAd.setAdfurikunNativeAdVideoListener(new NativeVideoListener());
		nativeAds.put(adId, nativeAd);

		// The layout is created once and reused for every ad id.
		if (AdfurikunNativeActivityBridge.adLayout == null) {
			AdfurikunNativeActivityBridge.adLayout = new FrameLayout(activity);
		}

		View adView = nativeAd.getNativeAdView();
		if(adView != null) {
			// Android's addView throws IllegalStateException for a view that already has a parent,
			// so the view is detached first.
			ViewGroup parent = (ViewGroup)adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
			AdfurikunNativeActivityBridge.adLayout.addView(adView);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;

		// The layout is detached for the same reason, because each placement adds it again with
		// fresh layout params.
		ViewGroup parent = (ViewGroup)AdfurikunNativeActivityBridge.adLayout.getParent();
		if (parent != null) {
			parent.removeView(AdfurikunNativeActivityBridge.adLayout);
		}

		// The margins apply to the shared layout, so the latest placement moves every ad view
		// inside it.
		activity.addContentView(AdfurikunNativeActivityBridge.adLayout, lp);

		// The layout stays hidden until onNativeAdLoadFinish reports this ad loaded.
		setVisible(false);

		// The new ad follows the recorded lifecycle state, so an ad placed while the activity is
		// paused starts out paused.
		if(state == stateResumed) {
			nativeAd.resume();
		}
		if(state == statePaused) {
			nativeAd.pause();
		}
		AdfurikunNativeActivityBridge.lastAdId = adId;
		AdfurikunNativeActivityBridge.leftMargin = leftMargin;
		AdfurikunNativeActivityBridge.topMargin = topMargin;
		AdfurikunNativeActivityBridge.width = width;
		AdfurikunNativeActivityBridge.height = height;
	}

	private static void setVisible(boolean visible) {
		if(AdfurikunNativeActivityBridge.adLayout == null) {
			return;
		}

		if(visible) {
			AdfurikunNativeActivityBridge.adLayout.setVisibility(View.VISIBLE);
			AdfurikunNativeActivityBridge.adLayout.bringToFront();
		} else {
			AdfurikunNativeActivityBridge.adLayout.setVisibility(View.INVISIBLE);
		}
	}

	private static AdfurikunMovieNativeAd getAd(String adId) {
		AdfurikunMovieNativeAd retValue = null;
		if(nativeAds.containsKey(adId)) {
			retValue = nativeAds.get(adId);
		}
		return retValue;
	}

	public AdfurikunNativeActivityBridge(Activity act) {
		activity = act;
		// showAd needs the activity, which is assigned just above, so this replay must come after
		// that assignment.
		if(state == stateRemoved) {
			AdfurikunNativeActivityBridge.showAd(lastAdId, leftMargin, topMargin, width, height);
		}
	}

	public void resume() {
		state = stateResumed;
		if(!nativeAds.isEmpty()) {
			for(AdfurikunMovieNativeAd nativeAd : nativeAds.values()) {
				if(nativeAd != null) {
					nativeAd.resume();
				}
			}
		}
	}

	public void pause(){
		if(!nativeAds.isEmpty()) {
			for(AdfurikunMovieNativeAd nativeAd : nativeAds.values()) {
				if(nativeAd != null) {
					nativeAd.pause();
				}
			}
		}
		state = statePaused;
	}

	public void removeAll() {
		if(!nativeAds.isEmpty()) {
			Set<String> keys = nativeAds.keySet();
			for(String adId : keys) {
				AdfurikunMovieNativeAd ad = AdfurikunNativeActivityBridge.getAd(adId);
				if(ad != null) {
					ad.remove();
				}
				// Each ad id is also unregistered from the SDK as an app id before the map is
				// cleared.
				AdfurikunSdk.removeAppId(adId);
			}
			nativeAds.clear();
		}
		state = stateRemoved;
	}

	//
	// Callback bridge method to C++ layer
	//
	public static native void onNativeMovieAdViewLoadFinish(String adId);
	public static native void onNativeMovieAdViewLoadError(String adId, int errorType);
	public static native void onNativeMovieAdViewPlayStart(String adId);
	public static native void onNativeMovieAdViewPlayFinish(String adId, boolean completed);
	public static native void onNativeMovieAdViewPlayFail(String adId, int errorType);

	//
	// Helper method
	//
	private static void runOnUi(Activity act, Runnable r) {
		if(act != null) act.runOnUiThread(r);
	}

	/**
	 * setVisible ignores calls while this is null, which is the case until the first placeAd.
	 */
	public static FrameLayout adLayout = null;
}
