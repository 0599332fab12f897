// Stand-in for the reading engine's text model: the paragraphs of one chapter's plain text. Blank
// lines are dropped and each paragraph gets a two-character indent.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

public class ZLTextModel {
    private final String myId;
    private final List<String> myParagraphs = new ArrayList<>();

    public ZLTextModel(String id, String text) {
        myId = id;
        for (String line : text.split("\r\n|\r|\n")) {
            String t = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (!t.isEmpty()) {
                myParagraphs.add("\u3000\u3000" + t);
            }
        }
    }

    public String getId() {
        return myId;
    }

    public int getParagraphsNumber() {
        return myParagraphs.size();
    }

    public String getParagraph(int index) {
        return myParagraphs.get(index);
    }
}
