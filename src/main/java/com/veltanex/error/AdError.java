/*
 * An exception whose code picks its message from a fixed table. Codes 0 to 5 are the only valid
 * ones; any other value makes the constructor throw ArrayIndexOutOfBoundsException.
 */
package com.veltanex.error;

public class AdError extends Exception {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NOT_AVAILABLE = 1;
    public static final int USER_CLOSED = 2;
    public static final int MOVIE_NOT_FOUND = 3;
    public static final int MOVIE_NOT_PLAYABLE = 4;
    public static final int PLAYER_ERROR = 5;
    /**
     * Indexed by error code, so the order must match the constants above.
     */
    private static final String[] MESSAGES = {"unknown error", "ad not available", "closed by the user",
            "movie file not found", "movie file not playable", "player error"};

    private final int errorCode;

    public AdError(int errorCode) {
        super(MESSAGES[errorCode]);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
