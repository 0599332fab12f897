package com.ixneren.generalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.common.utils.LogUtil;
import com.google.gson.reflect.TypeToken;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.generalize.views.GeneralizeExposureListener;
import com.ixneren.readerapi.network.UrlManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own promotions: asks the book server for the items of ad slots (by slot type) and for
 * rank books, hands them to the listeners on the main thread, caches the item images, reports
 * show, exposure and click, and opens an item's link.
 */
public class GeneralizeManager {
    private static final String TAG = "GeneralizeManager";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static GeneralizeManager instance;

    /**
     * Copy-on-write, so listeners may be added or removed while answers are being delivered to
     * them.
     */
    private final List<GeneralizeListener> listeners = new CopyOnWriteArrayList<GeneralizeListener>();
    /**
     * An id stays here until release, however long ago its request ended.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Ids run "1", "2", "3" and so on for the process. release does not reset them, so a cleared
     * id is never handed out again.
     */
    private final AtomicInteger lastRequest = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public interface GeneralizeListener {
        /** The items of one slot type for a request; empty when there are none or it failed. */
        void onGeneralizeLoaded(String requestId, int adType, List<AdBean> list);

        /** An item image is now in the image cache. */
        void onImageCached(String url);

        /** The rank books loaded by loadGeneralize; null when it failed. */
        void onRankBooksLoaded(List<RankBookInfo> list);
    }

    public static synchronized GeneralizeManager getInstance() {
        if (instance == null) {
            instance = new GeneralizeManager();
        }
        return instance;
    }

    public void addListener(GeneralizeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GeneralizeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the items of each slot type in the background; each type is answered by
     * onGeneralizeLoaded with the returned request id.
     */
    public String requestGeneralize(final int[] adTypes) {
        final String requestId = String.valueOf(lastRequest.incrementAndGet());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Types are fetched one after another on one thread. Each answer is posted as soon
                // as its type is done, so answers arrive in array order.
                for (final int type : adTypes) {
                    final List<AdBean> list = fetchItems(type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread at delivery. A cancel made before the
                            // post runs drops the answer even when its fetch has already finished.
                            if (cancelled.contains(requestId)) {
                                return;
                            }
                            for (GeneralizeListener l : listeners) {
                                l.onGeneralizeLoaded(requestId, type, list);
                            }
                            // Images are cached only for answers that were delivered.
                            cacheImages(list);
                        }
                    });
                }
            }
        }).start();
        return requestId;
    }

    /** Answers of this request are dropped from now on. */
    public void cancelRequest(String requestId) {
        if (requestId != null) {
            cancelled.add(requestId);
        }
    }

    /** Loads the books of a rank list (answered by onRankBooksLoaded). */
    public void loadGeneralize(final String rankId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cannot be cancelled, and every listener gets every rank answer whatever rankId
                // it asked for.
                final List<RankBookInfo> result = fetchList(UrlManager.getRankInfoUrl(rankId),
                        new TypeToken<List<RankBookInfo>>() {
                        }.getType());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (GeneralizeListener l : listeners) {
                            l.onRankBooksLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void reportShow(int adType, AdBean bean) {
        report("show", adType, bean);
    }

    public void reportExposure(int adType, AdBean bean) {
        report("exposure", adType, bean);
    }

    public void reportClick(int adType, AdBean bean) {
        report("click", adType, bean);
    }

    /** Reports the click, opens the item's link and tells listener (may be null). */
    public void openGeneralize(Context context, AdBean bean, GeneralizeExposureListener listener) {
        if (bean == null) {
            return;
        }
        // The click is reported even when the item has no link.
        reportClick(bean.getGenType(), bean);
        if (!TextUtils.isEmpty(bean.getLinkUrl())) {
            // The app's router (IntentNavigator.routeByName: screen names such as "taskWelf", else
            // URLs) is reached by name, as GlobalApp reaches the push module, so that this module
            // needs none of the screen classes.
            try {
                // routeByName is static, hence the null target. Any failure, whether the class is
                // missing or the router throws, is only logged.
                Class.forName("com.ixneren.reader.ui.IntentNavigator").getMethod("routeByName",
                        Context.class, String.class).invoke(null, context, bean.getLinkUrl());
            } catch (Exception e) {
                LogUtil.warn(TAG, "open " + bean.getLinkUrl() + ": " + e);
            }
        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /** Drops the listeners and pending answers (on exit). */
    public void release() {
        // Earlier cancelled ids stop being blocked, but with no listeners left nothing is
        // delivered until new ones are added.
        listeners.clear();
        cancelled.clear();
    }

    private static List<AdBean> fetchItems(int adType) {
        List<AdBean> list = fetchList(UrlManager.getGeneralizeUrl(adType), new TypeToken<List<AdBean>>() {
        }.getType());
        // Never null, so listeners get an empty list when the fetch fails.
        return list == null ? new ArrayList<AdBean>() : list;
    }

    /** The list in the server's reply at url; null when the call fails or the reply is an error. */
    private static <T> List<T> fetchList(String url, Type type) {
        try {
            JSONObject json = new JSONObject(HttpReporter.get(url));
            // A reply without error_code counts as success.
            if ("0".equals(json.optString("error_code", "0"))) {
                return JsonUtil.fromJson(json.optString("data"), type);
            }
        } catch (Exception e) {
            LogUtil.warn(TAG, url + ": " + e);
        }
        return null;
    }

    private void report(final String action, final int adType, final AdBean bean) {
        if (bean == null) {
            return;
        }
        // One thread per report. A failed report is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpReporter.get(UrlManager.getGeneralizeReportUrl(action, adType, bean.getId()));
                } catch (Exception e) {
                    LogUtil.warn(TAG, action + " report: " + e);
                }
            }
        }).start();
    }

    /** Puts the native items' images into the image cache; each cached one is announced. */
    private void cacheImages(List<AdBean> list) {
        // ImageLoader must already be initialised. If it is not, images are skipped and no
        // onImageCached is sent.
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        for (AdBean bean : list) {
            if (bean.isNativeAd() && !TextUtils.isEmpty(bean.getImageUrl())) {
                ImageLoader.getInstance().loadImage(bean.getImageUrl(), imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // imageUri is the URL given to loadImage.
                        for (GeneralizeListener l : listeners) {
                            l.onImageCached(imageUri);
                        }
                    }
                });
            }
        }
    }
}
