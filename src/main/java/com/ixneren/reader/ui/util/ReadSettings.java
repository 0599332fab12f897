package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.cysanor.common.CommonApp;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.utils.BitmapFileSaver;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

import java.io.File;

/**
 * The reader's settings. Style, brightness, screen timeout and volume keys are kept in the app's
 * preferences; orientation and page animation in the reading engine's options, which the engine
 * reads itself; auto-flip, the read-aloud timer and the pause state last as long as the process.
 */
public final class ReadSettings {
    /** The size of screen the background textures were made for (short side, long side). */
    private static final Pair<Integer, Integer> TEXTURE_SCREEN = Pair.create(720, 1280);
    private static final String TEXTURE_DIR = "read_bg";
    /**
     * Kept only in memory, so a new process starts with auto-flip off, no sleep timer and no
     * change marked.
     */
    private static boolean autoRead, settingsChanged;
    private static int ttsTimerDuration, ttsTimerElapsed;

    private ReadSettings() {
    }

    /** The reader's settings store; ReadTimer keeps the reading time in it too. */
    static SharedPreferences prefs() {
        // ReadTimer stores "read_time" here, so no setting may use that key.
        return CommonApp.getApp().getSharedPreferences("read_settings", Context.MODE_PRIVATE);
    }

    private static ZLAndroidLibrary engine() {
        return ZLAndroidLibrary.init(CommonApp.getApp());
    }

    /**
     * Called by the setters whose change the reading screen must apply; isSettingsChanged reads
     * the mark and clears it.
     */
    private static void changed() {
        settingsChanged = true;
    }

    public static ReadStyle getReadStyle() {
        ReadStyle style = ReadStyle.toStyle(prefs().getString("style", null));
        // A stored value that maps to NONE, or a missing one, gives CLASSIC, so callers never get
        // NONE.
        return style == ReadStyle.NONE ? ReadStyle.CLASSIC : style;
    }

    /** A day style is also kept as the one night mode goes back to. */
    public static void setReadStyle(ReadStyle style) {
        // null and NONE are ignored, so this method never stores NONE.
        if (style == null || style == ReadStyle.NONE) {
            return;
        }
        SharedPreferences.Editor e = prefs().edit().putString("style", style.value());
        // A night style is stored only as the current one; day_style keeps the last day style so
        // switchToDayMode can go back to it.
        if (!ReadStyle.isNight(style)) {
            e.putString("day_style", style.value());
        }
        e.apply();
    }

    /** Leaves night mode for the day style used last. */
    public static void switchToDayMode() {
        ReadStyle day = ReadStyle.toStyle(prefs().getString("day_style", null));
        // With no day style stored yet, CLASSIC is used.
        setReadStyle(day == ReadStyle.NONE ? ReadStyle.CLASSIC : day);
    }

    /** The page's background: a ZLColor, or the path of the wallpaper image of the style. */
    public static Object getReadBackground() {
        ReadStyle style = getReadStyle();
        String asset = textureOf(style);
        if (asset != null) {
            // The wallpaper is copied from the assets into the files dir, under the same relative
            // path, on first use and reused after that; if the copy fails, the style's plain
            // colour below is used.
            File file = new File(CommonApp.getApp().getFilesDir(), asset);
            if (file.isFile() || copyAsset(asset, file)) {
                return file.getPath();
            }
        }
        // These colours are also the fallback for CLASSICAL and PARCHMENT when their wallpaper
        // can't be copied.
        switch (style) {
            case EYESHIELD: return new ZLColor(0xCCE8CF);
            case NIGHT: return new ZLColor(0x1E1E1E);
            case CLASSICAL: return new ZLColor(0xEAE8E4);
            case SERENE: return new ZLColor(0xDCE6F0);
            case FASHION: return new ZLColor(0xF3E2E6);
            case PARCHMENT: return new ZLColor(0xD1C6A6);
            default: return new ZLColor(0xF5EFE0);
        }
    }

    public static ZLColor getTextColor() {
        switch (getReadStyle()) {
            case EYESHIELD: return new ZLColor(0x2B3A2B);
            case NIGHT: return new ZLColor(0x6E6E6E);
            case SERENE: return new ZLColor(0x2E3A46);
            case FASHION: return new ZLColor(0x4A2F38);
            case PARCHMENT: return new ZLColor(0x4B3A21);
            default: return new ZLColor(0x333333);
        }
    }

    private static String textureOf(ReadStyle style) {
        // Only CLASSICAL and PARCHMENT have wallpapers. A style value "x" gives "read_bg/x.png",
        // the same path in the assets and in the files dir.
        return style == ReadStyle.CLASSICAL || style == ReadStyle.PARCHMENT ? TEXTURE_DIR + "/" + style.value() + ".png" : null;
    }

    private static boolean copyAsset(String asset, File file) {
        try {
            return BitmapFileSaver.write(CommonApp.getApp().getAssets().open(asset), file);
        } catch (Exception e) {
            // A partly written file would pass isFile() on the next call and be used as the
            // wallpaper, so it is removed.
            file.delete();
            return false;
        }
    }

    /** The asset of the style's wallpaper, or null when the style is a plain colour. */
    public static String getReadBackgroundPath() {
        // This is the asset path, not the copied file; getReadBackground returns the path of the
        // copy.
        return textureOf(getReadStyle());
    }

    /** The same wallpaper, to be scaled to the screen (landscape too). */
    public static String getScaledBackgroundPath() {
        return getReadBackgroundPath();
    }

    /** The wallpapers of the two textured styles, as the style buttons show them. */
    public static String getSecondaryBackgroundPath() {
        return textureOf(ReadStyle.CLASSICAL);
    }

    public static String getThirdBackgroundPath() {
        return textureOf(ReadStyle.PARCHMENT);
    }

    public static Pair<Integer, Integer> getLastScreenSize() {
        // A fixed size that is the same on every device.
        return TEXTURE_SCREEN;
    }

    /** True: the screen follows the system brightness; false: the reader's own (getBrightness). */
    public static boolean isUseSystemBrightness() {
        return prefs().getBoolean("system_brightness", true);
    }

    public static void setUseSystemBrightness(boolean use) {
        prefs().edit().putBoolean("system_brightness", use).apply();
        changed();
    }

    /** The reader's own brightness in percent. */
    public static int getBrightness() {
        return prefs().getInt("brightness", 50);
    }

    public static void setBrightness(int percent) {
        prefs().edit().putInt("brightness", percent).apply();
        changed();
    }

    /** The brightness tips are not part of this reader, so there are never any to take down. */
    public static boolean shouldShowTips() {
        return false;
    }

    /** How long the screen stays on while reading, in ms (Integer.MAX_VALUE: always). */
    public static int getScreenTimeout() {
        // Default 300000 ms, which is 5 minutes.
        return prefs().getInt("screen_timeout", 300000);
    }

    public static void setScreenTimeout(int ms) {
        prefs().edit().putInt("screen_timeout", ms).apply();
        changed();
    }

    public static boolean isVolumeKeyTurnPage() {
        return prefs().getBoolean("volume_key", true);
    }

    public static void setVolumeKeyTurnPage(boolean on) {
        prefs().edit().putBoolean("volume_key", on).apply();
        changed();
    }

    /** The reading screen went to the background (true) or came back; reading time stops meanwhile. */
    public static void setPaused(boolean paused) {
        // Record comes before the switch. On pause, the time since the last mark is still added;
        // on resume, nothing is added and the mark moves to now, so the paused time never counts.
        ReadTimer.record(System.currentTimeMillis());
        ReadTimer.setRunning(!paused);
    }

    /** Whether a setting was changed since this was last asked. */
    public static boolean isSettingsChanged() {
        // Asking clears the mark, so only the first caller after a change sees true.
        boolean changed = settingsChanged;
        settingsChanged = false;
        return changed;
    }

    public static boolean isAutoRead() {
        return autoRead;
    }

    public static void setAutoRead(boolean on) {
        autoRead = on;
        changed();
    }

    /** "portrait" or "landscape"; anything else follows the sensor. */
    public static String getOrientation() {
        return engine().OrientationOption.getValue();
    }

    public static void setOrientation(String orientation) {
        engine().OrientationOption.setValue(orientation);
        changed();
    }

    public static boolean isOrientationLocked() {
        String o = getOrientation();
        // Any other value, null included, counts as following the sensor.
        return "portrait".equals(o) || "landscape".equals(o);
    }

    public static Animation getAnimation() {
        return engine().PageAnimationOption.getValue();
    }

    public static void setAnimation(Animation animation) {
        engine().PageAnimationOption.setValue(animation);
        changed();
    }

    /** The read-aloud sleep timer in ms (0: none); choosing one starts it from the beginning. */
    public static int getTtsTimerDuration() {
        return ttsTimerDuration;
    }

    public static void setTtsTimerDuration(int ms) {
        ttsTimerDuration = ms;
        // Choosing a timer, even the same one, restarts it at 0 elapsed.
        ttsTimerElapsed = 0;
    }

    /** How much of the sleep timer has run, in ms. */
    public static int getTtsTimerElapsed() {
        return ttsTimerElapsed;
    }

    public static void setTtsTimerElapsed(int ms) {
        ttsTimerElapsed = ms;
    }
}
