/*
 * The callback contract for movie ad notices, keyed by app id, from preparation through start,
 * finish, failure and close.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Receives the notices of the app ids that were not added as native ads. adnetworkKey names the
 * ad network whose worker sent the notice.
 */
public interface AdfurikunMovieListener {
	void onPrepareSuccess(String appId);
	void onStartPlaying(String appId, String adnetworkKey);
	void onFinishedPlaying(String appId, String adnetworkKey);
	void onFailedPlaying(String appId, String adnetworkKey);
	void onAdClose(String appId, String adnetworkKey);
}
