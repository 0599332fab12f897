// Stand-in for the reading engine's fixed text position: a position given by its three indexes.
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition extends ZLTextPosition {
    public ZLTextFixedPosition(int paragraph, int element, int charIndex) {
        this(paragraph, element, charIndex, null);
    }

    public ZLTextFixedPosition(int paragraph, int element, int charIndex, String tag) {
        super(paragraph, element, charIndex, tag);
    }
}
