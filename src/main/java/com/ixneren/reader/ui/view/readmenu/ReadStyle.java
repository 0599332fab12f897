package com.ixneren.reader.ui.view.readmenu;

/**
 * The reading colour styles. NONE is no style: the night button's tag while night is on, asking
 * for the day style to come back. value() is the string kept in settings and on the buttons.
 */
public enum ReadStyle {
    /**
     * The value strings are kept in settings, so renaming one makes a saved choice read back as
     * NONE.
     */
    CLASSIC("classic"), EYESHIELD("eyeshield"), NIGHT("night"), CLASSICAL("classical"),
    SERENE("serene"), FASHION("fashion"), PARCHMENT("parchment"), NONE("none");

    private final String value;

    ReadStyle(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The style with this value; NONE for null or an unknown value. */
    public static ReadStyle toStyle(String value) {
        for (ReadStyle style : values()) {
            // The constant's value is compared, so a null argument matches nothing and gives NONE.
            if (style.value.equals(value)) {
                return style;
            }
        }
        return NONE;
    }

    public static boolean isNight(ReadStyle style) {
        return style == NIGHT;
    }
}
