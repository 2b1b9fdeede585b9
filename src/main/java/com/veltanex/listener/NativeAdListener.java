/*
 * Callbacks for a native ad's video start and finish, keyed by campaign id, and for its errors.
 */
package com.veltanex.listener;

import com.veltanex.sdk.SdkCodes.ErrorCode;

public interface NativeAdListener {
    void onVeltaNexVideoStart(String campaignId);
    void onVeltaNexVideoFinish(String campaignId);
    void onVeltaNexError(ErrorCode errorCode);
}
