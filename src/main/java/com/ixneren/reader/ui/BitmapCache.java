/*
 * Loads bitmaps from the app's assets by path and caches each under a soft reference keyed by that
 * path, so the garbage collector can reclaim them under memory pressure. The background getters
 * ask ReadSettings for a path and pass it to loadBitmap. The scaled variant resizes the decoded
 * image by the ratio between the current screen and the last recorded screen size. The singleton
 * is created on first use. releaseCache clears the maps, drops the context and the singleton, so
 * the next getInstance builds a new one. A few layout dimensions are also read from resources.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.TextFormatter;
import com.tortevio.txtmfdzs.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class BitmapCache {
    private static BitmapCache instance = null;
    private Context context;
    private HashMap<Integer, SoftReference<Bitmap>> bitmapsById = new HashMap<Integer, SoftReference<Bitmap>>();
    /**
     * An entry can outlive its bitmap: the soft referent may be collected or recycled, and
     * loadBitmap removes such an entry on the next lookup.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapsByPath = new HashMap<String, SoftReference<Bitmap>>();
    private Drawable bookmarkDrawable;

    public int getTitleHeight() {
        return GlobalApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_title_height);
    }

    private BitmapCache() {
        // Requires FBReaderApp.Instance() to already be an FBReaderApp holding an app context;
        // assets are opened through this context.
        context = ((FBReaderApp) FBReaderApp.Instance()).getAppContext();
        instance = this;
    }

    public static BitmapCache getInstance() {
        // After releaseCache has cleared the field, the next call builds a fresh instance with a
        // new context.
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public int getVipTitleSize() {
        return GlobalApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_vip_chapter_title_size);
    }

    public int getIconSize() {
        return 50;
    }

    public int getMarginHeight() {
        return GlobalApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.read_margin_height);
    }

    private Bitmap loadBitmap(String path, boolean scale) {
        Bitmap bitmap = null;
        // An empty path returns null and never touches the cache.
        if(TextFormatter.isEmpty(path)) {
            return bitmap;
        }
        // A cached bitmap is reused only if its referent still exists and has not been recycled;
        // otherwise the entry is dropped and the asset is decoded again.
        if (bitmapsByPath.containsKey(path)) {
            bitmap = bitmapsByPath.get(path) != null ? bitmapsByPath.get(path).get() : null;
            if (bitmap == null || bitmap.isRecycled()) {
                bitmapsByPath.remove(path);
            } else {
                return bitmap;
            }
        }

        // A caller still holding an instance after releaseCache gets null here, because the
        // context was cleared.
        if (context == null) return null;

        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null && scale) {
                // Scaling happens only once a last screen size has been recorded; otherwise the
                // decoded bitmap is kept at its original size.
                final Pair<Integer, Integer> lastSize = ReadSettings.getLastScreenSize();
                if (lastSize != null) {
                    Bitmap source = bitmap;
                    // w is always the short side and h the long side, so orientation does not
                    // matter. Example: screen 1080x1920, last size (720,1280), source 720x1280
                    // gives ceil(1.5*720)=1080 by ceil(1.5*1280)=1920.
                    int w = Math.min(GlobalApp.getInstance().getScreenWidth(), GlobalApp.getInstance().getScreenHeight());
                    int h = Math.max(GlobalApp.getInstance().getScreenWidth(), GlobalApp.getInstance().getScreenHeight());
                    bitmap = Bitmap.createScaledBitmap(source, (int) Math.ceil((w * 1.0f / lastSize.first) * source.getWidth()),
                            (int) Math.ceil((h * 1.0f / lastSize.second) * source.getHeight()), false);
                    // createScaledBitmap returns the source itself when the size is unchanged
                    if (bitmap != source) {
                        source.recycle();
                    }
                }
            }
            if (bitmap != null) {
                // The cache key is the path alone, so a scaled and an unscaled load of the same
                // path share one entry, and the first one cached is returned to both.
                bitmapsByPath.put(path, new SoftReference<Bitmap>(bitmap));
            }
        } catch (IOException e) {
            // A missing or unreadable asset yields null, and nothing is cached for it.
            bitmap = null;
            e.printStackTrace();
        } finally{
            if(stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private Bitmap loadAssetBitmap(String path) {
        return loadBitmap(path, false);
    }

    public static void releaseCache() {
        if (instance != null) {
            instance.bitmapsByPath.clear();
            instance.context = null;
            instance.bitmapsById.clear();
            // The map is set to null as well as cleared; the instance is dropped below, so it is
            // never used again.
            instance.bitmapsById = null;
            instance.bookmarkDrawable = null;
        }
        instance = null;
        System.gc();
        System.gc();
    }

    public Bitmap getBitmap(String path) {
        return loadAssetBitmap(path);
    }

    public Bitmap getReadBackground() {
        return loadAssetBitmap(ReadSettings.getReadBackgroundPath());
    }

    public Drawable getBookmarkDrawable() {
        // Loaded once per instance and then reused until releaseCache drops it.
        if (bookmarkDrawable == null) {
            bookmarkDrawable = GlobalApp.getInstance().getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark);
        }
        return bookmarkDrawable;
    }

    /**
     * 为了支持横屏，取长边缩放
     */
    public Bitmap getScaledBackground() {
        return loadBitmap(ReadSettings.getScaledBackgroundPath(), true);
    }

    public Bitmap getSecondaryBackground() {
        return loadAssetBitmap(ReadSettings.getSecondaryBackgroundPath());
    }

    public Bitmap getThirdBackground() {
        return loadAssetBitmap(ReadSettings.getThirdBackgroundPath());
    }

}
