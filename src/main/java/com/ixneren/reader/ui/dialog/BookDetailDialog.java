/*
 * Pages through a list of shelf books in a view pager and shows a counter of the current page
 * against the total. The list comes from newInstance, and initViews builds the adapter from it.
 * Each page change refreshes the counter. The adapter is released when the dialog is destroyed.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixneren.reader.ui.view.BookDetailPagerAdapter;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.dialog.BaseDialog;
import com.tortevio.txtmfdzs.R;

import java.util.List;

/**
 * 图书详情Dialog。
 */
public class BookDetailDialog extends BaseDialog implements ViewPager.OnPageChangeListener {

    public static BookDetailDialog newInstance(List<ShelfItemBook> books){
        BookDetailDialog instance = new BookDetailDialog();
        instance.setBooks(books);
        return instance;
    }

    private ViewPager viewPager;

    private TextView countText;

    private BookDetailPagerAdapter adapter;

    private List<ShelfItemBook> books;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_book_detail_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findView(R.id.book_detail_viewpager);
        countText = (TextView) findView(R.id.book_detail_count_tv);
        viewPager.setOnPageChangeListener(this);
        adapter = new BookDetailPagerAdapter(getActivity(), books);
        viewPager.setAdapter(adapter);
        // Starts the counter at page 1; a null list gives a total of 0.
        countText.setText(getString(R.string.txt_none_none, 1, books == null ? 0 : books.size()));
    }

    private void setBooks(List<ShelfItemBook> books){
        this.books = books;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so with three books, selecting index 2 formats 3 and 3.
        countText.setText(getString(R.string.txt_none_none, position + 1, books != null ? books.size() : 0));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a dialog destroyed before initViews ran, since the adapter is only
        // created there.
        if(adapter != null){
            adapter.release();
            adapter = null;
        }
    }
}
