/*
 * Builds the chapter list on first show and keeps it in the chapters field, which backs the
 * adapter. load picks one source, and every source ends in show(), whether it is read straight
 * away, comes from the VolumeManager callbacks or comes from a background task. show refills the
 * list, swaps the empty text from loading to load-fail and scrolls to the chapter being read.
 * readingId is fixed in the constructor and drives both the highlight and the scroll. The
 * destroyed flag makes late results do nothing.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.view.TabPage;
import com.ixneren.reader.ui.util.ReadNavigator;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.tortevio.txtmfdzs.R;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.TxtChapterReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents page: the book's chapters, the one being read marked and scrolled to. A tap opens
 * that chapter. The list is the open reader's, else the one kept on the device or fetched from the
 * server (online books), else the local book's own chapters.
 */
public class VolumeView extends TabPage implements AdapterView.OnItemClickListener, VolumeManager.VolumeChangeListener {
    private final Activity activity;
    private final ShelfItemBook book;
    private final String readingId;
    private final View contentView;
    private final ListView listView;
    private final TextView emptyView;
    /**
     * Cleared and refilled in place by show, so the adapter built over it only needs
     * notifyDataSetChanged.
     */
    private final List<Chapter> chapters = new ArrayList<>();
    private final ArrayAdapter<Chapter> adapter;
    /**
     * loaded limits loading to one run per page; destroyed is checked by show so results after
     * destroy are dropped.
     */
    private boolean loaded, destroyed;

    public VolumeView(Activity activity, ShelfItemBook book, Object readerChapter) {
        super(activity.getString(R.string.txt_directory));
        this.activity = activity;
        this.book = book;
        // Any other type, null included, gives a null readingId, so no row is highlighted or
        // scrolled to.
        readingId = readerChapter instanceof Chapter ? ((Chapter) readerChapter).getId()
                : readerChapter instanceof TOCTree ? ((TOCTree) readerChapter).getChapterId() : null;
        contentView = LayoutInflater.from(activity).inflate(R.layout.rv3_bookmark_list_content_view, null);
        listView = (ListView) contentView.findViewById(R.id.content_view);
        emptyView = (TextView) contentView.findViewById(R.id.txt_empty_view);
        emptyView.setText(R.string.txt_loading);
        // The empty view shows only while the list has no rows; it reads "loading" until show
        // changes its text.
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<Chapter>(activity, android.R.layout.simple_list_item_1, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Chapter chapter = getItem(position);
                view.setText(chapter.getName());
                // A row is accented only when its id is non-null and equals readingId; all other
                // rows get the normal chapter colour.
                view.setTextColor(activity.getResources().getColor(chapter.getId() != null && chapter.getId().equals(readingId)
                        ? R.color.common_accent : R.color.read_chapter_text_color));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onShow() {
        // onShow can run on every tab switch, so loaded keeps the load to the first showing.
        if (!loaded) {
            loaded = true;
            load();
        }
    }

    private void load() {
        BookReader r = ZLApplication.Instance() == null ? null : ((FBReaderApp) ZLApplication.Instance()).getBookReader();
        // The open reader's chapters are used only if it is a chapter reader for this same book
        // and already has chapters; otherwise the next source is tried.
        if (r instanceof BasicChapterReader && book.getBookId().equals(((BasicChapterReader) r).getBookId())
                && !((BasicChapterReader) r).getChapters().isEmpty()) {
            show(((BasicChapterReader) r).getChapters());
        } else if (book.getBookType() == IBookbase.BookType.Type_IxneRen || book.getBookType() == IBookbase.BookType.Type_Migu) {
            List<Volume> volumes = VolumeManager.get().loadLocalVolumes(book.getBookId()).getVolumes();
            // An empty local cache sends a server request whose answer comes back through
            // notifyChanged or notifyFail below.
            if (volumes.isEmpty()) {
                VolumeManager.get().requestVolumes(activity, book, false, false, this);
            } else {
                show(flatten(volumes));
            }
        } else {
            // Other books are read off the UI thread, with the book id passed as the path to read;
            // any exception gives null, which show turns into an empty list.
            TaskExecutor.getInstance().execute(new AsyncTask<String, Void, List<Chapter>>() {
                @Override
                protected List<Chapter> doInBackground(String... paths) {
                    ZLAndroidLibrary.init(activity);
                    try {
                        return TxtChapterReader.readChapters(paths[0]);
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Chapter> list) {
                    show(list);
                }
            }, book.getBookId());
        }
    }

    /**
     * Joins the volumes' chapters in order and skips volumes whose list is null; volumes of 3,
     * null and 2 chapters give 5 rows.
     */
    private static List<Chapter> flatten(List<Volume> volumes) {
        List<Chapter> list = new ArrayList<>();
        for (Volume volume : volumes) {
            if (volume.getChapters() != null) {
                list.addAll(volume.getChapters());
            }
        }
        return list;
    }

    private void show(List<Chapter> list) {
        // Results from the background task or the volume request can arrive after destroy; they
        // are ignored then.
        if (destroyed) {
            return;
        }
        chapters.clear();
        if (list != null) {
            chapters.addAll(list);
        }
        // Set after every load, so an empty or failed result leaves "load fail" on screen, while a
        // full list hides the empty view.
        emptyView.setText(R.string.txt_load_fail);
        adapter.notifyDataSetChanged();
        // Scrolls to the first row whose id matches readingId; with no match the list stays at the
        // top.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getId() != null && chapters.get(i).getId().equals(readingId)) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void notifyChanged(String bookId, List<Volume> volumes, boolean fromCache, int state) {
        // Callbacks may concern other books, so only this book's volumes are shown.
        if (book.getBookId().equals(bookId)) {
            show(flatten(volumes));
        }
    }

    @Override
    public void notifyFail(String bookId) {
        if (book.getBookId().equals(bookId)) {
            show(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the tapped position indexes chapters directly.
        ReadNavigator.getInstance().startRead(activity, book, chapters.get(position), null);
    }

    @Override
    public void destroy() {
        // Does not stop a running task or request; it only makes show ignore what they return.
        destroyed = true;
    }
}
