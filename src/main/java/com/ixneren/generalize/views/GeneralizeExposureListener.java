package com.ixneren.generalize.views;

/** What a GeneralizeView tells its host about the ad it shows. */
public interface GeneralizeExposureListener {
    /** Whether the slot may show its ad now. */
    boolean isAdEnabled();

    /**
     * The slot became visible with its content.
     *
     * @param source  the item's provider ("DM"), "SDK", or "NONE" without an item
     * @param fromSdk true when an outside SDK ad was shown
     * @param adIndex the SDK ad's index in the slot (-1 without an item)
     */
    void onAdShown(String source, boolean fromSdk, int adIndex);

    /** The SDK ad of this index could not be shown. */
    void onAdFailed(int adIndex);

    /**
     * The user tapped the shown ad. No source or index comes with it, so the host matches it with
     * the last onAdShown.
     */
    void onAdClicked();

    /** The slot was hidden or its ad closed. */
    void onAdHidden();

    /** The SDK reported the ad as seen. */
    void onAdExposed();
}
