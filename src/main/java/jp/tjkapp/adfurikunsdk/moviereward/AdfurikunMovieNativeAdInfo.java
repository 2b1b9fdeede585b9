package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * What a native ad's load passes to its load listener.
 */
public class AdfurikunMovieNativeAdInfo {
}
