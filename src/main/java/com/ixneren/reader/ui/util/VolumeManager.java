package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.LruCache;

import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.DensityUtil;
import com.ixneren.net.ChapterCache;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.ResponseParser;
import com.ixneren.readerapi.utils.BitmapFileSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The volume and chapter lists of online books: kept in memory for the last books read, on disk
 * in the book's dir.ski (written by ReaderApi when a list comes from the server), and fetched
 * from the server. Listeners hear of every list that arrives.
 */
public final class VolumeManager {
    public interface VolumeChangeListener {
        /** state: 1 when the list has chapters the shelf has not seen, else 0. */
        void notifyChanged(String bookId, List<Volume> volumes, boolean fromCache, int state);

        void notifyFail(String bookId);
    }

    private static VolumeManager instance;
    private final List<VolumeChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the lists of the five books used last. Lists are copied in and out, so a caller can't
     * change the kept one.
     */
    private final LruCache<String, List<Volume>> cache = new LruCache<>(5);

    private VolumeManager() {
    }

    public static synchronized VolumeManager get() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    public void addListener(VolumeChangeListener listener) {
        // A listener added twice is kept once. The copy-on-write list lets a listener remove
        // itself while it is being notified.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VolumeChangeListener listener) {
        listeners.remove(listener);
    }

    /** The list kept on the device (memory, else dir.ski); empty, never null, when there is none. */
    public VolumeListBean loadLocalVolumes(String bookId) {
        List<Volume> volumes = cache.get(bookId);
        if (volumes == null) {
            // For ids that isMiguBookId accepts, dir.ski lives under the id paresBookId gives; the
            // memory cache still uses the full id.
            String dir = ShelfItemBook.isMiguBookId(bookId) ? ShelfItemBook.paresBookId(bookId) : bookId;
            String json = BitmapFileSaver.readString(new File(ChapterCache.getBookDir(dir), ChapterCache.VOLUME_FILE).getPath());
            try {
                // A missing or unreadable file gives an empty list, not an error.
                VolumeListBean local = json == null ? null : ResponseParser.parseVolumeList(json);
                volumes = local == null ? null : local.getVolumes();
            } catch (Exception e) {
                volumes = null;
            }
            // An empty list is not kept, so the next call reads the file again.
            if (volumes != null && !volumes.isEmpty()) {
                cache.put(bookId, volumes);
            }
        }
        VolumeListBean bean = new VolumeListBean();
        bean.setVolumes(volumes == null ? new ArrayList<Volume>() : new ArrayList<>(volumes));
        return bean;
    }

    /**
     * The list from the server (page from 1 and size; size <= 0 for all of it); runs on the
     * caller's thread. Offline or on error the listeners hear notifyFail and the list is empty.
     */
    public VolumeListBean fetchVolumes(Context context, String bookId, String ntime, int page, int size) {
        VolumeListBean bean = null;
        // With a null context the network check is skipped and the server is tried anyway.
        if (context == null || DensityUtil.isNetworkAvailable(context)) {
            try {
                bean = ReaderApi.getVolumeList(bookId, ntime, page, size);
            } catch (Exception e) {
                bean = null;
            }
        }
        // An empty list from the server also counts as a failure. The memory cache keeps what it
        // had, and an empty bean is returned instead of null.
        if (bean == null || bean.getVolumes() == null || bean.getVolumes().isEmpty()) {
            for (VolumeChangeListener l : listeners) {
                l.notifyFail(bookId);
            }
            bean = new VolumeListBean();
        } else {
            cache.put(bookId, new ArrayList<>(bean.getVolumes()));
        }
        return bean;
    }

    /** Keeps a book's list in memory (an empty one is not kept); notify: the listeners hear of it. */
    public void saveVolumes(String bookId, List<Volume> volumes, boolean notify, boolean isRed) {
        if (volumes == null || volumes.isEmpty()) {
            return;
        }
        cache.put(bookId, new ArrayList<>(volumes));
        if (notify) {
            // fromCache is always true for lists handed in here; isRed becomes state 1.
            notifyChanged(listeners, bookId, volumes, true, isRed);
        }
    }

    /**
     * Fetches the book's list in the background. showLoading: the screen shows its loading dialog
     * meanwhile; notifyAll: every listener hears of the result, not only the given one.
     */
    public void requestVolumes(final Activity activity, final ShelfItemBook book, final boolean showLoading,
                               final boolean notifyAll, final VolumeChangeListener listener) {
        // The listeners are taken now, so one added during the fetch hears nothing. The set makes
        // sure a listener that is both registered and passed in hears the result once.
        final Set<VolumeChangeListener> targets = new LinkedHashSet<>();
        if (notifyAll) {
            targets.addAll(listeners);
        }
        if (listener != null) {
            targets.add(listener);
        }
        // onPreExecute and onPostExecute run on the UI thread; the book id is the task's one
        // parameter.
        TaskExecutor.getInstance().execute(new AsyncTask<String, Void, VolumeListBean>() {
            @Override
            protected void onPreExecute() {
                if (showLoading && activity instanceof LoadingActivity) {
                    ((LoadingActivity) activity).showLoading();
                }
            }

            @Override
            protected VolumeListBean doInBackground(String... ids) {
                try {
                    return ReaderApi.getVolumeList(ids[0], "");
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(VolumeListBean bean) {
                // The loading dialog is closed before the listeners run, on failure too.
                if (showLoading && activity instanceof LoadingActivity) {
                    ((LoadingActivity) activity).dismissLoading();
                }
                if (bean == null || bean.getVolumes() == null || bean.getVolumes().isEmpty()) {
                    for (VolumeChangeListener l : targets) {
                        l.notifyFail(book.getBookId());
                    }
                } else {
                    cache.put(book.getBookId(), new ArrayList<>(bean.getVolumes()));
                    // fromCache is false because this list came from the server.
                    notifyChanged(targets, book.getBookId(), bean.getVolumes(), false, bean.getIsRed());
                }
            }
        }, book.getBookId());
    }

    private static void notifyChanged(Iterable<VolumeChangeListener> targets, String bookId, List<Volume> volumes,
                                      boolean fromCache, boolean isRed) {
        for (VolumeChangeListener l : targets) {
            l.notifyChanged(bookId, volumes, fromCache, isRed ? 1 : 0);
        }
    }
}
