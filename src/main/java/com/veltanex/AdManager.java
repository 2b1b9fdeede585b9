package com.veltanex;

import com.veltanex.listener.NativeAd;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /** Nothing is held for a native ad yet, so there is nothing to remove. */
    public void removeNativeAd(NativeAd nativeAd) {
    }
}
