package com.ixneren.reader.ui.util;

/** Text helpers of the reader. */
public final class TextFormatter {
    private TextFormatter() {
    }

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String text) {
        // Blanks are the characters trim() strips (up to U+0020), so a string of only full-width
        // spaces is not empty.
        return text == null || text.trim().isEmpty();
    }

    /** Book text as quoted in a note: each paragraph without its indent, blank lines dropped. */
    public static CharSequence formatContent(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (String line : text.split("\n")) {
                // U+3000 (the full-width space) indents paragraphs; trim() alone would leave it,
                // so it is turned into a space first.
                String t = line.replace('\u3000', ' ').trim();
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(t);
                }
            }
        }
        return sb;
    }
}
