// Stand-in for the reading engine's colour profile: the page's wallpaper (an image file path, "" for
// none), background colour and text colour.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ColorProfile {
    public final ZLOption<String> WallpaperOption = new ZLOption<>("Wallpaper", "");
    public final ZLOption<ZLColor> BackgroundOption = new ZLOption<>("Background", new ZLColor(0xF5EFE0));
    public final ZLOption<ZLColor> RegularTextOption = new ZLOption<>("RegularText", new ZLColor(0x333333));
}
