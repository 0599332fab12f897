package com.ixneren.reader.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Loads a remote cover into an ImageView through the app's image loader, cached in memory and
 * on disk.
 */
public class ImageLoader2 {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        // Set up on first use with the default configuration, from the application context so no
        // screen is held.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView, OPTIONS);
    }

    /**
     * A copy of the image of url if it is cached already (memory, else disk), scaled when width and
     * height are set; else null. Callers own the copy and may recycle it.
     */
    public static Bitmap getCacheBitmap(String url, int width, int height) {
        ImageLoader loader = ImageLoader.getInstance();
        // Before the loader is set up nothing can be in its caches.
        if (url == null || !loader.isInited()) {
            return null;
        }
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
        // A copy, so the caller can recycle it without spoiling the cached one.
        Bitmap bitmap = cached.isEmpty() ? null : cached.get(0).copy(Bitmap.Config.ARGB_8888, false);
        File file = bitmap == null ? DiskCacheUtils.findInCache(url, loader.getDiskCache()) : null;
        if (file != null) {
            // Decoded from disk at full size into a new bitmap.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        // Scaled only when both sizes are over 0, stretched to them exactly without keeping the
        // aspect ratio.
        return bitmap != null && width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }
}
