// Stand-in for the reading engine's text position: paragraph, element and character index within one
// chapter, tagged with the id of that chapter.
package org.geometerplus.zlibrary.text.view;

import java.io.Serializable;

public abstract class ZLTextPosition implements Serializable, Comparable<ZLTextPosition> {
    protected final int myParagraph, myElement, myChar;
    protected final String myTag;

    protected ZLTextPosition(int paragraph, int element, int charIndex, String tag) {
        myParagraph = paragraph;
        myElement = element;
        myChar = charIndex;
        myTag = tag;
    }

    public int getParagraphIndex() {
        return myParagraph;
    }

    public int getElementIndex() {
        return myElement;
    }

    public int getCharIndex() {
        return myChar;
    }

    /** The id of the chapter this position is in, or null. */
    public String getTag() {
        return myTag;
    }

    @Override
    public int compareTo(ZLTextPosition p) {
        if (myParagraph != p.myParagraph) {
            return myParagraph < p.myParagraph ? -1 : 1;
        }
        if (myElement != p.myElement) {
            return myElement < p.myElement ? -1 : 1;
        }
        return Integer.compare(myChar, p.myChar);
    }
}
