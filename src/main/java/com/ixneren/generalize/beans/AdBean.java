package com.ixneren.generalize.beans;

/**
 * One promotion item of an ad slot, as the server sends it: the app's own promotion ("DM", a
 * native image with a link) or an outside ad SDK's ad ("SDK", shown by AdSdkManager).
 */
public class AdBean {
    private String id;
    /** The outside SDK's ad unit id (SDK items). */
    private String adId;
    private String title;
    private String imageUrl;
    /** A web URL or a screen name (e.g. "taskWelf"). */
    private String linkUrl;
    /** "DM" or "SDK". */
    private String provider;
    /** The slot type this item belongs to. */
    private int genType;
    private int position;
    private int showType;
    /** The index of an SDK ad among the slot's SDK ads. */
    private int adIndex;
    /**
     * It has no setter, so an item never switches between native and non-native after it is built.
     */
    private boolean nativeAd;

    /**
     * nativeAd is the only field fixed at construction; every other field starts as null or 0
     * until it is set.
     */
    public AdBean(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }

    public boolean isNativeAd() {
        return nativeAd;
    }

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getGenType() {
        return genType;
    }

    public void setGenType(int genType) {
        this.genType = genType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getAdIndex() {
        // This is 0 until it is set; the exposure listener passes -1 only when a slot has no item
        // at all.
        return adIndex;
    }
}
