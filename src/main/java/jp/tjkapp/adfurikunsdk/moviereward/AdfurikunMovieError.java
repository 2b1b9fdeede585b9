/*
 * Wraps a MovieErrorType for load and play failures; only this package can create one.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
	/**
	 * The order is what the C++ layer receives.
	 */
	public enum MovieErrorType {
		OTHER_ERROR,
		INVALID_APP_ID,
		FAILED_PLAYING
	}

	public MovieErrorType errorType;

	AdfurikunMovieError(MovieErrorType errorType) {
		this.errorType = errorType;
	}
}
