/*
 * Callbacks ending a native ad's load, either with its info or with an error, each naming the ad
 * id concerned.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdLoadListener {
	void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String adId);
	void onNativeAdLoadError(AdfurikunMovieError error, String adId);
}
