/*
 * A namespace for SDK error codes; VIDEO_PLAYER_ERROR is the only one.
 */
package com.veltanex.sdk;

public class SdkCodes {
    public enum ErrorCode {
        VIDEO_PLAYER_ERROR
    }
}
