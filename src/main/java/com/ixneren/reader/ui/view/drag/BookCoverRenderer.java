/*
 * Keeps shelf cover bitmaps in one static, shared memory cache and as PNG files in the app's cache
 * folder, both under the same key from key(). getCover looks in memory, then on disk, and for a
 * group it then falls back to render. render builds a 2x2 picture from its books' covers found by
 * getCover (placed there by saveBookCover or cacheCover) and stores the result. renderCover draws
 * a placeholder for a book but never stores it.
 */
package com.ixneren.reader.ui.view.drag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.LruCache;

import com.cysanor.common.CommonApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Shelf covers: book covers kept in memory and in the app's cache folder, a group's cover made of
 * its first four book covers (kept under the ids of those books, so a change of them makes a new
 * one), and a drawn cover for a book that has no picture.
 */
public class BookCoverRenderer {
    /**
     * The cap is a sixteenth of the heap limit, counted in bytes through sizeOf; a 256 MB limit
     * gives a 16 MB cache.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Md5FileNameGenerator NAMES = new Md5FileNameGenerator();
    private static DisplayImageOptions options;

    /**
     * Book 12 gives "b12". Group 5 holding books 7, 8, 9, 10 and 11 gives "g5|7|8|9|10", so only
     * the first four books change a group's key. Other item types get null, which getCover and
     * cacheCover treat as no cover.
     */
    private static String key(ShelfItem item) {
        if (item instanceof ShelfItemBook) {
            return "b" + ((ShelfItemBook) item).getBookId();
        }
        if (item instanceof ShelfGroup) {
            StringBuilder sb = new StringBuilder("g").append(((ShelfGroup) item).getId());
            List<ShelfItemBook> books = ((ShelfGroup) item).getData();
            for (int i = 0; i < books.size() && i < 4; i++) {
                sb.append('|').append(books.get(i).getBookId());
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * The file name is the MD5-based name of the key plus ".png", so keys with any characters map
     * to plain file names.
     */
    private static File file(String key) {
        return new File(new File(CommonApp.getApp().getCacheDir(), "shelf_covers"), NAMES.generate(key) + ".png");
    }

    public static ImageSize getCoverSize() {
        // A 1080-pixel-wide screen gives 291 x 407 (291 * 1.4 = 407.4). The floor of 1 keeps
        // createBitmap from getting a zero size.
        int width = (int) (CommonApp.getApp().getScreenWidth() * 0.27);
        return new ImageSize(Math.max(width, 1), Math.max((int) (width * 1.4), 1));
    }

    /** The item's cover from memory or disk; a group's is composed when its books' covers are there. */
    public static Bitmap getCover(ShelfItem item) {
        String key = key(item);
        if (key == null) {
            return null;
        }
        Bitmap bitmap = MEMORY.get(key);
        // A recycled bitmap left in the cache counts as missing, so the file is decoded again.
        if (bitmap == null || bitmap.isRecycled()) {
            File f = file(key);
            bitmap = f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
            if (bitmap != null) {
                MEMORY.put(key, bitmap);
            } else if (item instanceof ShelfGroup) {
                bitmap = render((ShelfGroup) item);
            }
        }
        return bitmap;
    }

    public static boolean hasCover(ShelfItemBook book) {
        String key = key(book);
        Bitmap bitmap = MEMORY.get(key);
        return (bitmap != null && !bitmap.isRecycled()) || file(key).isFile();
    }

    /** Composes the group's cover from its first four books' stored covers; null when none is stored yet. */
    public static Bitmap render(ShelfGroup group) {
        if (group == null) {
            return null;
        }
        List<ShelfItemBook> books = group.getData();
        // An empty group gives an empty array, any stays false and the result is null.
        Bitmap[] covers = new Bitmap[Math.min(4, books.size())];
        boolean any = false;
        for (int i = 0; i < covers.length; i++) {
            covers[i] = getCover(books.get(i));
            any |= covers[i] != null && !covers[i].isRecycled();
        }
        if (!any) {
            return null;
        }
        ImageSize size = getCoverSize();
        Bitmap cover = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        canvas.drawColor(Color.parseColor("#EFE6D8"));
        // With width 291 and height 407, gap = max(2, 9) = 9, w = (291 - 27) / 2 = 132 and h =
        // (407 - 27) / 2 = 190. Cell i sits in column i % 2 and row i / 2.
        int gap = Math.max(2, size.getWidth() / 30);
        int w = (size.getWidth() - gap * 3) / 2;
        int h = (size.getHeight() - gap * 3) / 2;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < covers.length; i++) {
            int left = gap + (i % 2) * (w + gap);
            int top = gap + (i / 2) * (h + gap);
            // A book without a cover leaves its cell in the background colour.
            if (covers[i] != null && !covers[i].isRecycled()) {
                canvas.drawBitmap(covers[i], null, new Rect(left, top, left + w, top + h), paint);
            }
        }
        // A group whose first four books change gets a new key and a new file; the old file is
        // left as it is.
        store(key(group), cover);
        return cover;
    }

    /** The book's stored cover, or one drawn with its name on a colour of its type. */
    public static Bitmap renderCover(ShelfItemBook book) {
        Bitmap cover = getCover(book);
        if (cover != null && !cover.isRecycled()) {
            return cover;
        }
        ImageSize size = getCoverSize();
        cover = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        // This placeholder goes neither into memory nor onto disk, so it is drawn again on every
        // call.
        canvas.drawColor(book.getBookType() == IBookbase.BookType.Type_Migu ? Color.parseColor("#7E57C2") : Color.parseColor("#C0504D"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size.getWidth() / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        String name = TextUtils.isEmpty(book.getName()) ? "" : book.getName();
        // At width 291 the text size is 36.375 and perLine = (int) (232.8 / 36.375) = 6. The name
        // is cut into 6-character lines, at most four, and the rest is dropped. Lines start a
        // third of the way down and are 1.3 text sizes apart.
        int perLine = Math.max(1, (int) (size.getWidth() * 0.8f / paint.getTextSize()));
        for (int i = 0, line = 0; i < name.length() && line < 4; i += perLine, line++) {
            canvas.drawText(name.substring(i, Math.min(name.length(), i + perLine)), size.getWidth() / 2f,
                    size.getHeight() / 3f + line * paint.getTextSize() * 1.3f, paint);
        }
        return cover;
    }

    /** Loads the book's cover picture at shelf size; the listener gets it. */
    public static void loadBookCover(ShelfItemBook book, ImageLoadingListener listener) {
        // The options are built on first use and then shared by every later load.
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        ImageLoader.getInstance().loadImage(book.getCover(), getCoverSize(), options, listener);
    }

    /**
     * This copy lives only in memory, so it is gone after eviction or clear(); it is still used
     * when group covers are composed.
     */
    public static void cacheCover(ShelfItem item, Bitmap bitmap) {
        String key = key(item);
        if (key != null && bitmap != null) {
            MEMORY.put(key, bitmap);
        }
    }

    /** Keeps the book's cover in memory and on disk, where group covers are made from. */
    public static void saveBookCover(ShelfItemBook book, Bitmap bitmap) {
        if (book != null && bitmap != null && !bitmap.isRecycled()) {
            store(key(book), bitmap);
        }
    }

    private static void store(String key, Bitmap bitmap) {
        // The memory copy is put first, so a failed file write still leaves the cover usable until
        // eviction.
        MEMORY.put(key, bitmap);
        File f = file(key);
        f.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Empties the memory cache (the files stay). */
    public static void clear() {
        MEMORY.evictAll();
    }
}
