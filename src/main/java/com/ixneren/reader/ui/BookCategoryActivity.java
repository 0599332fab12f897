/*
 * Hosts a book's contents pages in a TabIndicateViewPage, choosing the pages from the book's type,
 * and closes itself when ReadNavigator reports that reading finished. The book and optional
 * chapter data arrive as serializable intent extras. The activity registers with ReadNavigator in
 * onCreate and unregisters in onDestroy, where it also destroys every page it created.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.reader.ui.util.ReadNavigator;
import com.ixneren.reader.ui.widget.BookmarkView;
import com.ixneren.reader.ui.widget.VolumeView;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.TabIndicateViewPage;
import com.cysanor.common.view.TabPage;
import com.tortevio.txtmfdzs.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookCategoryActivity extends AnalyticsSupportedActivity implements ReadNavigator.ReadListener {

    private TabIndicateViewPage tabPage;
    private ShelfItemBook book;
    private Object chapterData;
    private List<TabPage> views = new ArrayList<TabPage>();

    /**
     * The chapter data is handed to each VolumeView built in initViews.
     */
    public static Intent newIntent(Context context, ShelfItemBook book, Serializable chapterData) {
        Intent intent = new Intent(context, BookCategoryActivity.class);
        intent.putExtra("book_data", book);
        intent.putExtra("read_chapter_serializable", chapterData);
        return intent;
    }

    public static Intent newIntentWithStartId(Context context, ShelfItemBook book) {
        Intent intent = new Intent(context, BookCategoryActivity.class);
        intent.putExtra("book_data", book);
        intent.putExtra("start_id", 1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rv3_book_category_layout);
        book = (ShelfItemBook) getIntent().getSerializableExtra("book_data");
        if (book == null) {
            ToastUtil.show(getString(R.string.txt_data_error));
            finish();
        }
        setTitle(book != null ? book.getName() + "" : "");
        // Without the extra, chapterData stays null and VolumeView receives null.
        chapterData = getIntent().hasExtra("read_chapter_serializable") ? getIntent().getSerializableExtra("read_chapter_serializable") : null;
        ReadNavigator.getInstance().addListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        for (TabPage view : views) {
            view.destroy();
        }
        ReadNavigator.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Txt, Epub and the IxneRen type get a volume page plus a bookmark page, the Migu type gets
     * only the volume page, and any other type or a null book leaves the pager with an empty list.
     */
    private void initViews() {
        tabPage = (TabIndicateViewPage) findViewById(R.id.act_book_category_viewpage);
        if (book != null) {
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                views.add(new VolumeView(this, book, chapterData));
                views.add(new BookmarkView(this, book));
            } else if (book.getBookType() == IBookbase.BookType.Type_Txt || book.getBookType() == IBookbase.BookType.Type_Epub) {
                views.add(new VolumeView(this, book, chapterData));
                views.add(new BookmarkView(this, book));
            } else if (book.getBookType() == IBookbase.BookType.Type_Migu) {
                views.add(new VolumeView(this, book, chapterData));
            }
        }
        tabPage.setViews(views);
    }

    /**
     * The current page gets the first chance to consume the back press; only when there is no page
     * or it returns false does the activity handle it.
     */
    @Override
    public void onBackPressed() {
        TabPage currView = tabPage.getCurrView();
        if (currView == null || !currView.handleBackPressed())
            super.onBackPressed();
    }

    /**
     * Only a true flag closes this screen; false is ignored.
     */
    @Override
    public void onReadFinished(boolean finished) {
        if (finished) finish();
    }
}
