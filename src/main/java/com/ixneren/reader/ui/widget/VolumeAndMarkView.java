/*
 * Hosts a paged slide-out panel whose pages are picked by book type: a chapter list, plus a
 * bookmark list for some types. setBookData, and setReaderChapter where a chapter is wanted, must
 * be called before setupViews, because setupViews reads bookData to build the pages and inflates
 * the layout into this frame. releaseViews destroys the pages built by setupViews and empties the
 * frame again.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.view.TabPage;
import com.cysanor.common.view.TabIndicateViewPage;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class VolumeAndMarkView extends FrameLayout {
    private ShelfItemBook bookData;
    /**
     * Passed unchanged to VolumeView; this class never inspects it.
     */
    private Object readerChapter;
    private TabIndicateViewPage viewPager;
    /**
     * Holds the pages built by setupViews until releaseViews destroys and clears them.
     */
    private List<TabPage> views = new ArrayList<>();

    public VolumeAndMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShelfItemBook getBookData() {
        return bookData;
    }

    public void setBookData(ShelfItemBook bookData) {
        this.bookData = bookData;
    }

    public Object getReaderChapter() {
        return readerChapter;
    }

    public void setReaderChapter(Object readerChapter) {
        this.readerChapter = readerChapter;
    }

    public VolumeAndMarkView(Context context) {
        this(context, null);
    }

    public VolumeAndMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setupViews(Activity context) {
        // Inflating with this view as the root attaches the layout directly to the frame.
        View view = LayoutInflater.from(context).inflate(R.layout.slide_chapter_view, this);
        viewPager = (TabIndicateViewPage) view.findViewById(R.id.book_category_viewpage);
        // IxneRen, Txt and Epub books get both a chapter page and a bookmark page, Migu books
        // get only the chapter page, and any other type leaves the pager empty.
        if (bookData.getBookType() == IBookbase.BookType.Type_IxneRen) {
            views.add(new VolumeView(context, bookData, readerChapter));
            views.add(new BookmarkView(context, bookData));
        } else if (bookData.getBookType() == IBookbase.BookType.Type_Txt || bookData.getBookType() == IBookbase.BookType.Type_Epub) {
            views.add(new VolumeView(context, bookData, readerChapter));
            views.add(new BookmarkView(context, bookData));
        } else if (bookData.getBookType() == IBookbase.BookType.Type_Migu) {
            views.add(new VolumeView(context, bookData, readerChapter));
        }


        viewPager.setViews(views);
        // The listener is never removed, so the cursor width is reset to the pager's measured
        // width after every layout pass.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.setCursorWidth(viewPager.getMeasuredWidth());
            }
        });

    }

    /**
     * Destroys every page, empties the list and removes the pager, so setupViews must run again
     * before the panel is reused.
     */
    public void releaseViews() {
        for (TabPage view : views) {
            view.destroy();
        }
        views.clear();
        removeAllViews();
    }

}
