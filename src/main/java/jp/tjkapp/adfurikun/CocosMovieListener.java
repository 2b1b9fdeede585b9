/*
 * A singleton AdfurikunMovieListener that forwards each notice to a Cocos2d-x bridge chosen by ad
 * type. Every method asks AdfurikunSdk.getAdType for the app id's type. It calls the interstitial
 * bridge for INTERSTITIAL and the native ad flex bridge for NATIVE_AD_FLEX. A notice of any other
 * type, or of none, is dropped. Only onStartPlaying passes adnetworkKey on; the other notices send
 * the app id alone.
 */
package jp.tjkapp.adfurikun;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.movienativeadflex.cocos2dx.AdfurikunNativeAdFlexActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType.AdType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

/**
 * Passes the SDK's notices to the C++ layer through the bridge of the type that the app id was
 * added with.
 */
public class CocosMovieListener implements AdfurikunMovieListener {
	/**
	 * Created eagerly, so every registration shares this one stateless listener.
	 */
	private static final CocosMovieListener instance = new CocosMovieListener();

	public static CocosMovieListener getInstance() {
		return instance;
	}

	@Override
	public void onPrepareSuccess(String appId) {
		AdType adType = AdfurikunSdk.getAdType(appId);
		// The two checks exclude each other, so at most one bridge hears each notice.
		if (adType == AdType.INTERSTITIAL) AdfurikunInterstitialActivityBridge.onPrepareSuccess(appId);
		if (adType == AdType.NATIVE_AD_FLEX) AdfurikunNativeAdFlexActivityBridge.onPrepareSuccess(appId);
	}

	@Override
	public void onStartPlaying(String appId, String adnetworkKey) {
		AdType adType = AdfurikunSdk.getAdType(appId);
		if (adType == AdType.INTERSTITIAL) AdfurikunInterstitialActivityBridge.onStartPlaying(appId, adnetworkKey);
		if (adType == AdType.NATIVE_AD_FLEX) AdfurikunNativeAdFlexActivityBridge.onStartPlaying(appId, adnetworkKey);
	}

	@Override
	public void onFinishedPlaying(String appId, String adnetworkKey) {
		AdType adType = AdfurikunSdk.getAdType(appId);
		if (adType == AdType.INTERSTITIAL) AdfurikunInterstitialActivityBridge.onFinishedPlaying(appId);
		if (adType == AdType.NATIVE_AD_FLEX) AdfurikunNativeAdFlexActivityBridge.onFinishedPlaying(appId);
	}

	@Override
	public void onFailedPlaying(String appId, String adnetworkKey) {
		AdType adType = AdfurikunSdk.getAdType(appId);
		if (adType == AdType.INTERSTITIAL) AdfurikunInterstitialActivityBridge.onFailedPlaying(appId);
		if (adType == AdType.NATIVE_AD_FLEX) AdfurikunNativeAdFlexActivityBridge.onFailedPlaying(appId);
	}

	@Override
	public void onAdClose(String appId, String adnetworkKey) {
		AdType adType = AdfurikunSdk.getAdType(appId);
		if (adType == AdType.INTERSTITIAL) AdfurikunInterstitialActivityBridge.onAdClose(appId);
		if (adType == AdType.NATIVE_AD_FLEX) AdfurikunNativeAdFlexActivityBridge.onAdClose(appId);
	}
}
