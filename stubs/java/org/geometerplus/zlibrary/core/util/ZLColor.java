// Stand-in for the reading engine's colour value: one RGB colour given as 0xRRGGBB.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
    public final int Red, Green, Blue;

    public ZLColor(int rgb) {
        Red = (rgb >> 16) & 0xFF;
        Green = (rgb >> 8) & 0xFF;
        Blue = rgb & 0xFF;
    }

    public int intValue() {
        return (Red << 16) | (Green << 8) | Blue;
    }
}
