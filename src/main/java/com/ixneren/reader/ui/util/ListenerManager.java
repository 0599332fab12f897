/*
 * Adds a synchronized listener list to SafeHandler: null or already present listeners are not
 * added twice, and release clears the list after SafeHandler's own release.
 */
package com.ixneren.reader.ui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A SafeHandler that also keeps the listeners of its results. */
public abstract class ListenerManager<L> extends SafeHandler {

    protected final List<L> listeners = Collections.synchronizedList(new ArrayList<L>());

    public void addListener(L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        super.release();
        listeners.clear();
    }
}
