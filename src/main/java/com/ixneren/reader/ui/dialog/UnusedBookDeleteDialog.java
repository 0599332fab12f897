/*
 * Confirms deleting one shelf book. When the toggle is selected, it also deletes every text book
 * on the shelf whose id has no saved file in BitmapFileSaver. The chosen book survives recreation
 * through the saved-state bundle, and confirm builds the list and hands it to BookShelfManager.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.report.ReportManager;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除本地图书对话框。
 */
public class UnusedBookDeleteDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 获取对话框实例。
     *
     * @param selectedBook ShelfItemBook
     * @return UnusedBookDeleteDialog
     */
    public static UnusedBookDeleteDialog newInstance(ShelfItemBook selectedBook) {
        UnusedBookDeleteDialog instance = new UnusedBookDeleteDialog();
        instance.setBook(selectedBook);
        return instance;
    }

    public UnusedBookDeleteDialog() {
        // The constructor body runs after the field initializer, so the list is non-null once the
        // dialog is built.
        booksToDelete = new ArrayList<>();
    }

    private View cacheCheckBox;

    private ShelfItemBook book;

    private List<ShelfItemBook> booksToDelete = null;

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_delete_native_unused_book_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On recreation newInstance is not called again, so the book is restored from the
            // bundle written in onSaveInstanceState.
            book = (ShelfItemBook) savedInstanceState.getSerializable("book");
        }
        cacheCheckBox = findView(R.id.rv3_cb_delete_cache);
        cacheCheckBox.setOnClickListener(this);
        findView(R.id.rv3_ok).setOnClickListener(this);
        findView(R.id.rv3_cancel).setOnClickListener(this);
    }

    private void setBook(ShelfItemBook book) {
        this.book = book;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("book", book);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv3_cb_delete_cache:
                cacheCheckBox.setSelected(!cacheCheckBox.isSelected());
                break;
            case R.id.rv3_ok:
                ReportManager.report("2008", "1-7", null);
                dismiss();
                // The order is report, close, then collect and delete; the list is built only now,
                // so it reflects the toggle's final state.
                collectBooksToDelete();
                BookShelfManager.getInstance().deleteBooks(booksToDelete, true);
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
        }
    }

    private void collectBooksToDelete() {
        if (cacheCheckBox.isSelected()) {
            List<ShelfItemBook> shelfBooks = BookShelfManager.getInstance().getShelfBooks();
            if (shelfBooks != null) {
                for (ShelfItemBook item : shelfBooks) {
                    // Only text books without a saved file qualify: with shelf books A and B of
                    // that type, where only A has a file, just B is added.
                    if (item.getBookType() == IBookbase.BookType.Type_Txt && !BitmapFileSaver.exists(item.getBookId())) {
                        booksToDelete.add(item);
                    }
                }
            }
        }
        // The selected book is added only once; contains uses equals, so a book already collected
        // is not repeated, giving for example [B, C] when C is selected.
        if (!booksToDelete.contains(book)) {
            booksToDelete.add(book);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        booksToDelete.clear();
        book = null;
    }

}
