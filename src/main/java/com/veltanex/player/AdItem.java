/*
 * Pairs an Ad with how it is shown and what came of the showing. The ad, the overlay flag and both
 * placements are fixed at construction. Size, gravity, the outcome flags and the error can change
 * later; they start as the given size, 0, false and null.
 */
package com.veltanex.player;

import com.veltanex.error.AdError;
import com.veltanex.sdk.AdLayout;

/**
 * An ad as it is shown: its size and placement, and what became of it.
 */
public class AdItem {
    private final Ad ad;
    private final boolean overlay;
    private final AdLayout.Position portraitPosition;
    /**
     * Named a position but typed as an Alignment, used for landscape while portraitPosition serves
     * portrait.
     */
    private final AdLayout.Alignment landscapePosition;
    private int width;
    private int height;
    /**
     * Starts at 0, which is Android's Gravity.NO_GRAVITY, until setGravity is called.
     */
    private int gravity;
    private boolean skipped;
    private boolean rewarded;
    /**
     * Null until a failure is recorded with setError.
     */
    private AdError error;

    public AdItem(Ad ad, int width, int height, boolean overlay, AdLayout.Position portraitPosition,
                  AdLayout.Alignment landscapePosition) {
        this.ad = ad;
        this.width = width;
        this.height = height;
        this.overlay = overlay;
        this.portraitPosition = portraitPosition;
        this.landscapePosition = landscapePosition;
    }

    public Ad getAd() {
        return ad;
    }

    public String getCampaignId() {
        // Throws NullPointerException if the item was built with a null ad.
        return ad.getCampaignId();
    }

    public boolean isOverlay() {
        return overlay;
    }

    public AdLayout.Position getPortraitPosition() {
        return portraitPosition;
    }

    public AdLayout.Alignment getLandscapePosition() {
        return landscapePosition;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public AdError getError() {
        return error;
    }

    public void setError(AdError error) {
        this.error = error;
    }
}
