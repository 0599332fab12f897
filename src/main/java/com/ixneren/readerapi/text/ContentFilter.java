package com.ixneren.readerapi.text;

/**
 * Cleans text the user types (notes) before it is stored or sent: drops characters outside the
 * Basic Multilingual Plane (emoji and the like, which the server cannot store) and control
 * characters other than line breaks and tabs. Filtering twice gives the same text.
 */
public class ContentFilter {

    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each surrogate half is dropped on its own, so both halves of a pair go; '\r' is a
            // control character and is dropped too.
            if (Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n' && c != '\t')) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
