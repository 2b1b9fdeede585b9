/*
 * Callbacks for a native ad view's video: when play starts, when it finishes with whether it
 * completed, and when it fails with an error.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdVideoListener {
	void onNativeAdViewPlayStart(String adId);
	void onNativeAdViewPlayFinish(String adId, Boolean completed);
	void onNativeAdViewPlayFail(String adId, AdfurikunMovieError error);
}
