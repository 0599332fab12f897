/*
 * Shows the user's bookshelf as a pull-to-refresh grid with a header view on top, and carries out
 * the list edits that drag gestures ask for. The root view is inflated once in onCreate and
 * returned again by each onCreateView, so the grid, adapter and header live as long as the
 * fragment, not as long as one view. A local shelfItems list is filled from the BookShelfManager
 * singleton and handed to the adapter. The drag methods (moveItem, swapItems, mergeItems,
 * removeFromGroup, finishDrag) reorder that list and call the grid. ShelfHandler receives
 * MessageCenter messages on the main looper and reloads or refreshes the list, and it ends
 * pull-to-refresh.
 */
package com.ixneren.reader.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixneren.reader.ui.BookshelfManager;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.BookUpdateHelper;
import com.ixneren.reader.ui.util.ShelfStatHelper;
import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.reader.ui.widget.IndexHeaderView;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBookShelfGridView;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class BookshelfFragment extends Fragment {
    private View rootView;
    private PullToRefreshBookShelfGridView pullToRefreshGridView;
    private BookshelfGridView gridView;
    private LinearLayout headerLayout;
    private BookshelfAdapter adapter;
    private IndexHeaderView indexHeaderView;
    private ShelfHandler handler;
    private boolean editMode;
    /**
     * True from onCreate until the first loadShelfData that runs with an activity attached, so
     * stats init and the update service start once per fragment instance.
     */
    private boolean firstLoad;
    private BookShelfManager shelfManager;
    /**
     * Both listeners come from setListeners; the drag listener reaches the grid only in initViews
     * during onCreate, so it has to be set before onCreate to take effect.
     */
    private ShelfActionListener itemListener;
    private BookshelfItemDragListener dragListener;
    /**
     * Working copy of the shelf that the adapter displays and the drag methods edit in place; it
     * is final so every synchronized block locks the same object.
     */
    private final List<ShelfItem> shelfItems = new ArrayList<>();

    public void setListeners(ShelfActionListener actionListener, BookshelfItemDragListener dragListener) {
        this.itemListener = actionListener;
        this.dragListener = dragListener;
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent in onCreate, not in onCreateView, so one view tree is kept
        // across repeated onCreateView calls.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.frag_bookshelf_layout, null);
        editMode = false;
        firstLoad = true;
        shelfManager = BookShelfManager.getInstance();
        // The handler is registered for the fragment's whole life; onDestroy drops its queued
        // messages and then unregisters it.
        handler = new ShelfHandler(this);
        MessageCenter.register(handler);
        initViews();
        shelfManager.loadShelf();
        AwardManager.getInstance().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so none reaches the fragment
        // after it is torn down.
        handler.removeCallbacksAndMessages(null);
        MessageCenter.unregister(handler);
        itemListener = null;
        gridView = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, and adding one that already has a parent throws, so the
        // kept root is detached from any earlier container before it is returned; removeAllViews
        // clears every child of that container, not just this root.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // Rebuilds the list on each view creation, so returning to the fragment shows the
        // manager's current shelf.
        loadShelfData();
        return rootView;
    }

    private void initViews() {
        pullToRefreshGridView = (PullToRefreshBookShelfGridView) findViewById(R.id.bookshelf_pull_gridview);
        pullToRefreshGridView.setShowIndicator(false);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Refresh completion is not handled here; the handler cases for the load messages
                // call onRefreshComplete and show the toast when the grid is still refreshing.
                ReportManager.report("2008", "1-1", null);
                ShelfStatHelper.refresh(0);
            }
        });
        gridView = (BookshelfGridView) pullToRefreshGridView.getRefreshableView();
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), gridView.getPaddingBottom());
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setBookshelfItemDragListener(dragListener);
        headerLayout = new LinearLayout(getActivity());
        indexHeaderView = new IndexHeaderView(getActivity());
        if (headerLayout != null && headerLayout.getChildCount() < 1) {
            headerLayout.addView(indexHeaderView);
        }
        // Re-renders the grid whenever the header reports a refresh; it does nothing once
        // onDestroy has cleared the adapter.
        indexHeaderView.setCallback(new IndexHeaderView.RefreshCallback() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        gridView.addHeaderView(headerLayout);
        adapter = new BookshelfAdapter(getActivity());
        // Uses editMode as set in onCreate, which is false, so a new grid starts out of selection
        // mode.
        adapter.setSelectMode(editMode);
        gridView.setAdapter(adapter);
        indexHeaderView.registerAwardListener();
        indexHeaderView.refreshAds();
    }

    /**
     * The field is always stored, so later setItems calls use the new mode, but the header and
     * adapter change only while the adapter exists; edit mode hides the header, normal mode shows
     * it.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (adapter != null) {
            if (indexHeaderView != null) {
                indexHeaderView.setVisibility(edit ? View.GONE : View.VISIBLE);
            }
            adapter.setSelectMode(editMode);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only ShelfItemBook entries are checked and ShelfGroup entries are skipped, so an empty list
     * or a list with only groups returns true.
     */
    public boolean isAllBooksSelected() {
        synchronized (shelfItems) {
            for (ShelfItem item : shelfItems) {
                if (item instanceof ShelfItemBook && !BookshelfManager.isSelected((ShelfItemBook) item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Selects every top-level ShelfItemBook not yet selected, then redraws while still holding the
     * list lock; groups in the list are not touched.
     */
    public void selectAllBooks() {
        synchronized (shelfItems) {
            for (ShelfItem item : shelfItems) {
                if (item instanceof ShelfItemBook && !BookshelfManager.isSelected((ShelfItemBook) item)) {
                    BookshelfManager.selectBook((ShelfItemBook) item);
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Mirror of selectAllBooks; the redraw here happens after the lock is released.
     */
    public void deselectAllBooks() {
        synchronized (shelfItems) {
            for (ShelfItem item : shelfItems) {
                if (item instanceof ShelfItemBook && BookshelfManager.isSelected((ShelfItemBook) item)) {
                    BookshelfManager.unselectBook((ShelfItemBook) item);
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Replaces the list with the manager's current items and pushes it to the adapter; unlike
     * loadShelfData it does not dismiss a loading dialog or do first-load work, and it does
     * nothing once the adapter is gone.
     */
    public void refreshShelfItems() {
        if (adapter != null) {
            shelfItems.clear();
            shelfItems.addAll(BookShelfManager.getInstance().getShelfItems());
            adapter.setItems(shelfItems, editMode);
        }
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long presses are ignored while a pull-to-refresh is running and for positions below
            // the header count; true is always returned, so the press is consumed either way.
            if (!pullToRefreshGridView.isRefreshing() && gridView.getHeaderViewCount() <= position) {
                ShelfItem item = (ShelfItem) parent.getAdapter().getItem(position);
                if (itemListener != null) {
                    itemListener.onItemLongClick(item);
                }
            }
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShelfItem item = (ShelfItem) parent.getAdapter().getItem(position);
            // The instanceof check keeps clicks that land on anything other than a book item view
            // from reaching the listener.
            if (itemListener != null && view instanceof BookshelfItemView) {
                itemListener.onItemClick(item, (BookshelfItemView) view);
            }
        }
    };

    /**
     * Returns null, and getGridHeight returns 0, once onDestroy has cleared the grid; the height
     * is also 0 before the grid has been measured.
     */
    public int[] getGridLocationInWindow() {
        return gridView != null ? gridView.getLocationInWindow() : null;
    }

    public int getGridHeight() {
        return gridView != null ? gridView.getMeasuredHeight() : 0;
    }

    public void scrollGridBy(int x, int y) {
        if (gridView != null) {
            gridView.smoothScrollBy(x, y);
        }
    }

    public void removeFromGroup(ShelfGroup group, ShelfItem book) {
        if (gridView != null && adapter != null) {
            // The book leaves the group object and the stored shelf first, and then goes back onto
            // the top-level list near the top of what is on screen.
            group.removeBook((ShelfItemBook) book);
            BookShelfManager.getInstance().moveOutOfGroup((ShelfItemBook) book, group);
            // Converts the grid's first visible position into a list index by subtracting header
            // rows times columns, clamped at 0. With first visible 8, one header and 4 columns,
            // the book goes in at index 4; with first visible 2 it goes in at index 0.
            int firstVisiblePosition = Math.max(0, gridView.getFirstVisiblePosition() - gridView.getHeaderViewCount() * gridView.getNumColumns());
            shelfItems.add(firstVisiblePosition, book);
            // Passes 0 only when the index above equals the grid's own first visible position (for
            // example both 0), and 1 otherwise.
            gridView.moveToRetreat(firstVisiblePosition == gridView.getFirstVisiblePosition() ? 0 : 1);
            // 分组中没有书籍时将其移除
            if (group.isEmptyGroup()) {
                shelfItems.remove(group);
            }
            adapter.setItems(shelfItems, editMode);
        }
    }

    /**
     * Stops the grid's pending drag callbacks and redraws; the reordered list is written back to
     * the manager only for a successful drop.
     */
    public void finishDrag(boolean success) {
        if (gridView != null) {
            gridView.removeCallbacksAndMessages();
            adapter.notifyDataSetChanged();
            if (success) {
                BookShelfManager.getInstance().saveShelfItems(shelfItems);
            }
        }
    }

    /**
     * Returns the grid's drag model for the item at the given point, or null after the grid is
     * cleared.
     */
    public BookshelfItemDragModel moveItem(ShelfItem item, int x, int y) {
        return gridView != null ? gridView.moveTo(item, x, y) : null;
    }

    public void cancelPendingCallbacks() {
        if (gridView != null) {
            gridView.removeCallbacksAndMessages();
        }
    }

    /**
     * Only a dragged book can be merged; dropping on a group adds the book to that group, while
     * dropping on another book replaces both with a new group at the target's place.
     */
    public void mergeItems(ShelfItem start, ShelfItem end) {
        if (gridView != null && adapter != null && start instanceof ShelfItemBook) {
            ShelfItemBook startBook = (ShelfItemBook) start;
            // The index is taken before any change to the list, because moveToForward needs the
            // dragged item's old slot after it has been removed.
            int startPosition = adapter.indexOfItem(start);
            // 书籍拖动到分组
            if (end instanceof ShelfGroup) {
                ReportManager.report("2008", "2-5", null);
                ShelfGroup srcGroup = new ShelfGroup();
                srcGroup.setId(startBook.getGroupId());
                // Fetches the list's own instance equal to end, so end has to be in shelfItems,
                // because an index of -1 would make get throw.
                ShelfGroup targetGroup = (ShelfGroup) shelfItems.get(shelfItems.indexOf(end));
                targetGroup.addData(startBook, 0);
                BookCoverRenderer.render(targetGroup);
                // srcGroup is a fresh ShelfGroup carrying only the book's group id, used to name
                // the source in moveBook; the stored move is skipped when the book already belongs
                // to the target group.
                if (srcGroup.getId() != targetGroup.getId()) {
                    shelfManager.moveBook(startBook, srcGroup, targetGroup, false);
                }
                shelfItems.remove(start);
                adapter.setItems(shelfItems, editMode);
                gridView.moveToForward(startPosition);
            } else if (end instanceof ShelfItemBook) { // 书籍拖动到书籍
                ReportManager.report("2008", "2-4", null);
                ShelfItemBook endBook = (ShelfItemBook) end;
                ShelfGroup from = new ShelfGroup();
                from.setId(startBook.getGroupId());
                ShelfGroup to = null;
                // to stays null when both books share a group, and that choice picks one moveBooks
                // call for the pair or two moveBook calls, each from its own group.
                if (endBook.getGroupId() != ((ShelfItemBook) start).getGroupId()) {
                    to = new ShelfGroup();
                    to.setId(endBook.getGroupId());
                }
                // The group is created empty and then filled with the dragged book first and the
                // target book second.
                ShelfGroup newGroup = shelfManager.createGroup(new ShelfItemBook[0]);
                newGroup.addData(((ShelfItemBook) start));
                newGroup.addData(endBook);
                BookCoverRenderer.render(newGroup);
                // The new group goes in at the target's adapter index, which pushes the target one
                // slot right before both books are removed by identity. With start at 2 and end at
                // 5, the group lands at 5, the target moves to 6 and is removed, and removing
                // start leaves the group at 4.
                int position = adapter.indexOfItem(end);
                shelfItems.add(position, newGroup);
                shelfItems.remove(end);
                shelfItems.remove(start);
                adapter.setItems(shelfItems, editMode);
                gridView.moveToForward(startPosition);
                if (to == null) {
                    List<ShelfItemBook> list = new ArrayList<>(2);
                    list.add((ShelfItemBook) start);
                    list.add(endBook);
                    shelfManager.moveBooks(list, from, newGroup, false);
                } else {
                    shelfManager.moveBook((ShelfItemBook) start, from, newGroup, false);
                    shelfManager.moveBook(endBook, to, newGroup, false);
                }
            }
        }
    }

    /**
     * Moves one item, not a true swap: with five items, moving 4 to 1 removes the last item and
     * inserts it at 1, shifting items 1 to 3 right by one. Out-of-range indexes change nothing and
     * return null.
     */
    public BookshelfItemView swapItems(int fromIndex, int toIndex) {
        BookshelfItemView itemView = null;
        synchronized (shelfItems) {
            if (fromIndex >= 0 && fromIndex < shelfItems.size() && toIndex >= 0 && toIndex < shelfItems.size()) {
                ShelfItem item = shelfItems.remove(fromIndex);
                shelfItems.add(toIndex, item);
                adapter.setItems(shelfItems, editMode);
                // Looks up the view by the adapter's stable id for the item now at toIndex,
                // since the list was just reordered.
                itemView = gridView.getViewForId(adapter.getItemId(toIndex));
            }
        }
        return itemView;
    }

    private void loadShelfData() {
        // A detached fragment skips the reload entirely, and the adapter keeps its current items.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() != null && getActivity() instanceof LoadingActivity) {
            ((LoadingActivity) getActivity()).dismissLoading();
        }
        // A null or empty result leaves the list empty, and setItems still runs so the grid shows
        // an empty shelf.
        List<ShelfItem> items = shelfManager.getShelfItems();
        shelfItems.clear();
        if (items != null && !items.isEmpty()) {
            shelfItems.addAll(items);
        }
        adapter.setItems(shelfItems, editMode);
        if (firstLoad) {
            ShelfStatHelper.init(0);
            BookUpdateHelper.startUpdateService(getActivity());
            firstLoad = false;
        }
    }

    public BookshelfItemView getItemView(ShelfItem item) {
        return gridView != null ? gridView.getChildView(item) : null;
    }

    public BookshelfGridView getGridView() {
        return gridView;
    }

    public void scrollToTop() {
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    /**
     * Holds the fragment through a SoftReference, so registration in MessageCenter does not keep
     * the fragment strongly reachable, and it uses the main looper so handleMessage runs on the UI
     * thread whatever thread sends.
     */
    static class ShelfHandler extends Handler {
        private SoftReference<BookshelfFragment> fragmentRef;

        public ShelfHandler(BookshelfFragment bookshelfFragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference<>(bookshelfFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BookshelfFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            // Drops every message once the fragment has been collected or detached, or when its
            // activity is finishing.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Both of these messages reset the header's sign-in status with a null argument.
                case 4128:
                case 4129:
                    if (fragment.indexHeaderView != null) {
                        fragment.indexHeaderView.setSignInStatus(null);
                    }
                    break;
                case 4197:
                    ShelfItemBook insertedBook = (ShelfItemBook) msg.obj;
                    // The toast and cover refresh need a non-null book that is not a gift and an
                    // arg1 of 0, but the reload below runs for every message of this kind.
                    if (insertedBook != null && insertedBook.getBookType() != IBookbase.BookType.Type_Gift && msg.arg1 == 0) {
                        ToastUtil.show(fragment.getActivity().getString(R.string.add_to_shelf_succ, insertedBook.getName()));
                        if (fragment.indexHeaderView != null && fragment.indexHeaderView.getVisibility() == View.VISIBLE) {
                            LogUtil.d("shelfdev", "doLoadedShelfDatas: update>>> bitmap");
                            fragment.indexHeaderView.refreshCoverImages();
                        }
                    }
                    fragment.loadShelfData();
                    break;
                case 4199:
                    fragment.refreshShelfItems();
                    break;
                case 4202:
                case 4210:
                    // These two messages and the next pair share the steps that dismiss loading
                    // and end a running pull-to-refresh; only this pair also redraws the grid.
                    if (fragment.getActivity() instanceof LoadingActivity) {
                        ((LoadingActivity) fragment.getActivity()).dismissLoading();
                    }
                    if (fragment.pullToRefreshGridView.isRefreshing()) {
                        ToastUtil.show(fragment.getResources().getString(R.string.txt_update_complete));
                        fragment.pullToRefreshGridView.onRefreshComplete();
                    }
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 4203:
                case 4204:
                    if (fragment.getActivity() instanceof LoadingActivity) {
                        ((LoadingActivity) fragment.getActivity()).dismissLoading();
                    }
                    if (fragment.pullToRefreshGridView.isRefreshing()) {
                        ToastUtil.show(fragment.getResources().getString(R.string.txt_update_complete));
                        fragment.pullToRefreshGridView.onRefreshComplete();
                    }
                    break;
                case 4217:
                    fragment.loadShelfData();
                    break;
                default:
                    break;
            }

        }
    }
}
