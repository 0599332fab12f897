package com.ixneren.reader.ui.view.readmenu;

import com.ixneren.tts.jar.Speaker;

/** What the read menu, its popups and the TTS widget ask of the reading screen. */
public interface ReadMenuListener {
    /**
     * ReadMenuPopup calls onAutoReadChanged only after turning the setting off. ReadTTSFloatWidget
     * calls onStartTts with useOffline false.
     */
    void onBackClick();

    /** Opens the contents and bookmarks drawer. */
    void onCatalogClick();

    /** Applies the brightness settings to the screen. */
    void onBrightnessChanged();

    void onCurrentBookRequest();

    void onRewardClick();

    /** Adds a bookmark on the page, or removes the page's bookmarks. */
    void onBookmarkClick();

    void onShareClick();

    /** isAutoBuy: 0 buys the next chapters by itself, 1 does not. */
    void onAutoBuyChanged(int isAutoBuy);

    /** Starts or ends auto-flip as ReadSettings.isAutoRead() says. */
    void onAutoReadChanged();

    void onVolumeKeyScrollChanged();

    /** Applies the read style (colours, wallpaper) to the page and the menus. */
    void onReadStyleChanged();

    /** Starts reading aloud with this voice and speed; resourcePath: the speech plugin's files. */
    void onStartTts(boolean useOffline, Speaker speaker, int speed, String resourcePath);

    /** The menu is gone: the status bar goes too. */
    void onHideStatusBar();
}
