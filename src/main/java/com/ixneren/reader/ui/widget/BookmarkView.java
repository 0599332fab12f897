/*
 * Shows a book's saved bookmarks as a list page inside a tab, loading them off the main thread the
 * first time the page is shown and sorting them newest first. The loader task fills a private
 * list, then copies it into the shared bookmarks list on the UI thread; the adapter reads that
 * shared list for every row. A tap opens the reader at the bookmark and a long press asks before
 * deleting it. onHide saves the scroll position and later calls to onShow restore it instead of
 * reloading.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.view.TabPage;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;

/**
 * 书签列表页
 */
public class BookmarkView extends TabPage {

    /**
     * Host activity; it is finished after a jump unless it is a ReadActivity, in which case only
     * its drawer is closed.
     */
    private Activity activity;
    private View contentView;
    private ListView listView;
    private BookmarkAdapter adapter;

    /**
     * 滚动到的位置
     */
    private int firstVisiblePosition;

    /**
     * Shared by the adapter and the loader; destroy() sets it to null, after which a late load
     * result is dropped.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();
    /**
     * Set only when a load succeeds, so onShow starts a new load on each show until one has
     * completed.
     */
    private boolean loaded = false;

    /**
     * Its book type picks both how bookmarks are looked up and how a tapped bookmark is opened.
     */
    private ShelfItemBook book;

    public BookmarkView(Activity activity, ShelfItemBook book) {
        super(activity.getString(R.string.txt_mark));
        this.book = book;
        this.activity = activity;

        contentView = LayoutInflater.from(this.activity).inflate(R.layout.rv3_bookmark_list_content_view, null);
        initViews();
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.content_view);
        adapter = new BookmarkAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(contentView.findViewById(R.id.txt_empty_view));

        // The list is still empty here, so this shows the empty view until the loader fills the
        // list.
        adapter.notifyDataSetChanged();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // EPUB books move the already-running reader to the bookmark in place; every other
                // type starts ReadActivity with an intent that carries the bookmark.
                if (book.getBookType() == IBookbase.BookType.Type_Epub) {
                    final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
                    fbreader.BookTextView.gotoPosition(adapter.getBookmark(position));
                    fbreader.showBookTextView(); //显示书籍
                    // A forced repaint makes the new position visible at once.
                    fbreader.getViewWidget().repaintForcely();

                    if (!(activity instanceof ReadActivity)) {
                        activity.finish();
                    } else {
                        ((ReadActivity) activity).closeVolumeDrawer();
                    }
                } else {
                    activity.startActivity(ReadActivity.bookmarkIntent(activity, book, adapter.getBookmark(position)));
                    if (!(activity instanceof ReadActivity)) {
                        activity.finish();
                    } else {
                        ((ReadActivity) activity).closeVolumeDrawer();
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The position is captured at long-press time; getBookmark returns null if the
                // list shrank before the user confirms, hence the null check.
                ConfirmDialog.newInstance(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onClick(ConfirmDialog.ConfirmDialogClickedBtn confirmDialogClickedBtn) {
                        // Only the LEFT button deletes; any other choice leaves the list
                        // unchanged.
                        if (confirmDialogClickedBtn == ConfirmDialog.ConfirmDialogClickedBtn.LEFT) {
                            Bookmark bookmark = adapter.getBookmark(position);
                            if (bookmark != null) {
                                // The bookmark is deleted from storage first, then removed from
                                // the in-memory list so the list matches storage.
                                bookmark.delete();
                                bookmarks.remove(bookmark);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, activity.getString(R.string.txt_delete_mark_title), null, null, activity.getString(R.string.txt_delete_mark_tip), ConfirmDialog.HopeBtn.NONE).show(activity);

                return true;
            }
        });
    }

    @Override
    protected void reportClick() {
        //书签点击统计
        ReportManager.report("2004", "4-38");
    }

    @Override
    protected void onHide() {
        // Saved here so that a later onShow can scroll back to this row after the list has loaded.
        firstVisiblePosition = listView.getFirstVisiblePosition();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onShow() {
        // The first show loads in the background; later shows only restore the saved scroll
        // position.
        if (!loaded) {
            TaskExecutor.getInstance().execute(new LoadBookmarksTask(), new String[]{""});
        } else {
            listView.setSelection(firstVisiblePosition);
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void destroy() {
        bookmarks = null;
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute pass through to the typed
     * loadInBackground and onLoadFinished methods.
     */
    private class LoadBookmarksTask extends AsyncTask {

        /**
         * Filled on the worker thread and read only in onLoadFinished, so the shared list is
         * changed on the UI thread alone.
         */
        private List<Bookmark> loadedBookmarks = new ArrayList<>();

        protected Boolean loadInBackground(String... params) {
            // Both stored text types are looked up by book id and name; any other type treats the
            // book id as a file path.
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                ReadBook book = ReadBook.getByFile(new ZL17KPlainTxtFile(BookmarkView.this.book.getBookId(), BookmarkView.this.book.getName(), null, null));
                // If no stored book matches, it returns true with an empty list, so the page shows
                // its empty view.
                if (null == book) {
                    return true;
                }
                long bookId = book.getId(); //获取书籍的id
                loadedBookmarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId, true));
            } else if (BookmarkView.this.book.getBookType() == IBookbase.BookType.Type_Txt) {
                ReadBook book = ReadBook.getByFile(new ZLTxtFile(BookmarkView.this.book.getBookId(), BookmarkView.this.book.getName(), null, null));
                if (null == book) {
                    return true;
                }
                long bookId = book.getId(); //获取书籍的id
                loadedBookmarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId, true));
            } else {
                ZLFile localFile = ZLFile.createFileByPath(BookmarkView.this.book.getBookId());//创建文件
                ReadBook book = ReadBook.getByFile(localFile); //获取书籍
                if (null == book) {
                    return true;
                }
                long bookId = book.getId(); //获取书籍的id
                loadedBookmarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId, true));
            }

            //排序
            Collections.sort(loadedBookmarks, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Bookmark b1 = (Bookmark) o1;
                    Bookmark b2 = (Bookmark) o2;
                    return compareByTime(b1, b2);
                }

                // Sorts newest first: for times 10:00 and 11:00, the 11:00 bookmark is "after" and
                // gets -1, so it comes first; equal times give 0 and keep their order.
                public int compareByTime(Bookmark b1, Bookmark b2) {
                    if (b1.getTime().after(b2.getTime())) {
                        return -1;
                    } else if (b1.getTime().before(b2.getTime())) {
                        return 1;
                    }
                    return 0;
                }
            });

            // Every return statement in this method yields true.
            return true;
        }

        protected void onLoadFinished(Boolean success) {

            // Runs before the null check so the loading indicator is hidden even after destroy().
            if (activity instanceof LoadingActivity) {
                ((LoadingActivity) activity).dismissLoading();
            }

            try {
                if (bookmarks != null) {
                    if (success) {
                        loaded = true;
                        // Replaced, not appended, since a second show before the first load ends
                        // starts a second load.
                        bookmarks.clear();
                        if (!loadedBookmarks.isEmpty()) {
                            bookmarks.addAll(loadedBookmarks);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        bookmarks.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadFinished((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity instanceof LoadingActivity) {
                ((LoadingActivity) activity).showLoading(activity.getString(R.string.txt_mark_loading));
            }
        }
    }


    /**
     * Reads the shared bookmarks field on each call, so changes made by the loader or by delete
     * appear after notifyDataSetChanged.
     */
    private class BookmarkAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getBookmark(i);
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        public Bookmark getBookmark(int pos) {
            // A position outside the list gives null rather than an exception.
            return (pos >= 0 && pos < bookmarks.size()) ? bookmarks.get(pos) : null;
        }

        @Override
        public long getItemId(int i) {
            // Ids are just row positions, so they change when a bookmark above is deleted.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: the holder is made once per inflated view and stored in its tag,
            // then rebound for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.rv3_book_mark_list_item, null);
                convertView.setTag(new BookmarkItemHolder(convertView));
            }

            BookmarkItemHolder holder = (BookmarkItemHolder) convertView.getTag();
            holder.bindBookmark(getBookmark(position));
            return convertView;
        }

        class BookmarkItemHolder {

            TextView contentText;

            TextView chapterText;

            TextView dateText;

            BookmarkItemHolder(View itemView) {
                contentText = (TextView) itemView.findViewById(R.id.mark_content);
                chapterText = (TextView) itemView.findViewById(R.id.mark_chapter_title);
                dateText = (TextView) itemView.findViewById(R.id.mark_date);
            }

            void bindBookmark(Bookmark bookmark) {

                String text = bookmark.getText();
                // All spaces are removed and "..." is added, so the text "a b c" shows as
                // "abc...".
                text = text.replace(" ", "");

                contentText.setText(text + "...");

                chapterText.setText(bookmark.getBookTitle());
                dateText.setText(DateUtil.format(bookmark.getTime().getTime(), null));

            }
        }
    }
}
