// Stand-in for the reading engine's tree: a node with its parent and its ordered subtrees.
package org.geometerplus.zlibrary.core.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Serializable {
    public final T Parent;
    private final List<T> mySubtrees = new ArrayList<>();

    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        Parent = parent;
        if (parent != null) {
            ((ZLTree<T>) parent).mySubtrees.add((T) this);
        }
    }

    public boolean hasChildren() {
        return !mySubtrees.isEmpty();
    }

    public List<T> subtrees() {
        return mySubtrees;
    }
}
