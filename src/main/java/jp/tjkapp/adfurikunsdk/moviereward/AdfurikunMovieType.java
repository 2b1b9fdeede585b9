/*
 * Lists the kinds of ad an app id can be registered as, which AdfurikunSdk stores and returns per
 * app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {
	public enum AdType {
		INTERSTITIAL,
		NATIVE_AD_FLEX,
		NATIVE_AD
	}
}
