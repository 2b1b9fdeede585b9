/*
 * A process-wide singleton holding the app's AdListener, which SugarAdManager fetches to report a
 * finished ad. The listener is null until it is set, and passing null clears it again.
 */
package com.veltanex;

import com.veltanex.listener.AdListener;
import com.veltanex.listener.NativeAd;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private AdListener adListener;

    public static AdManager getInstance() {
        return instance;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean hasAdListener() {
        return adListener != null;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Nothing is held for a native ad yet, so there is nothing to remove. */
    public void removeNativeAd(NativeAd nativeAd) {
    }
}
