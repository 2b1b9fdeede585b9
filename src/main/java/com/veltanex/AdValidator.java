/*
 * A singleton check that an ad has what it needs to be shown: a movie URL and a campaign id that
 * are neither null nor empty.
 */
package com.veltanex;

import com.movieplayer.util.Utils;

public class AdValidator {
    private static final AdValidator instance = new AdValidator();

    public static AdValidator getInstance() {
        return instance;
    }

    /** An ad can be shown when both its movie URL and its campaign id are given. */
    public boolean isAvailable(String movieUrl, String campaignId) {
        return Utils.isNotEmpty(movieUrl) && Utils.isNotEmpty(campaignId);
    }
}
