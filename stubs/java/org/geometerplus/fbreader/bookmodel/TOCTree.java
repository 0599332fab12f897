// Stand-in for the reading engine's table of contents: one node per chapter, holding its title and
// the chapter id it leads to.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

import java.io.Serializable;

public class TOCTree extends ZLTree<TOCTree> implements Serializable {
    private final String myText;
    private final String myChapterId;

    public TOCTree(TOCTree parent, String text, String chapterId) {
        super(parent);
        myText = text;
        myChapterId = chapterId;
    }

    public String getText() {
        return myText;
    }

    public String getChapterId() {
        return myChapterId;
    }
}
