// Stand-in for the reading engine's view enums: the page-turn animations and the page index.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
    enum PageIndex { previous, current, next }

    enum Animation { none, curl, slide, shift }
}
