/*
 * Shows one page per shelf book in a ViewPager. Each page has a cover, name, author, type,
 * progress text and, for some book types, a button that opens the book's detail web page. The
 * constructor copies the given list. instantiateItem then builds or reuses a page view for each
 * position and attaches it, and destroyItem detaches it again. Because getItemPosition always
 * answers POSITION_NONE, every notifyDataSetChanged rebuilds all pages. release empties and nulls
 * all state, so the adapter must not be used afterwards.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDetailPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ShelfItemBook> books;
	private Map<ShelfItemBook, View> viewCache;
	private LayoutInflater inflater;
	
	/**
	 * A null or empty list leaves the adapter with zero pages. The list is copied, so later
	 * changes to the caller's list are not seen.
	 */
	public BookDetailPagerAdapter(Context context, List<ShelfItemBook> items){
		this.context = context;
		this.books = new ArrayList<ShelfItemBook>();
		this.viewCache = new HashMap<ShelfItemBook, View>();
		if(items != null && !items.isEmpty()){
			this.books.addAll(items);
		}
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		final ShelfItemBook book = books.get(position);
		// A view stored for this book is reused as is, without rebinding. Otherwise a new page is
		// inflated and bound below.
		if (viewCache.containsKey(book)) {
			view = viewCache.get(book);
		} else {
			view = inflater.inflate(R.layout.item_shelfbook_detail_layout, null);
			ImageView coverView = (ImageView) view.findViewById(R.id.item_book_detail_cover_view);
			if (IBookbase.BookType.Type_Epub.equals(book.getBookType())) {
				coverView.setImageResource(R.drawable.rv3_default_cover_epub);
			} else if (IBookbase.BookType.Type_Txt.equals(book.getBookType())) {
				coverView.setImageResource(R.drawable.rv3_default_cover_txt);
			} else {
				// Books that are neither epub nor txt get a cover drawn from the book's own data
				// instead of a fixed drawable.
				coverView.setImageBitmap(BookCoverRenderer.renderCover(
						book));
			}
			
			TextView nameView = (TextView) view.findViewById(R.id.item_book_detial_name_view);
			TextView authorView = (TextView) view.findViewById(R.id.item_book_detial_author_view);
			TextView typeView = (TextView) view.findViewById(R.id.item_book_detial_type_view);
			TextView progressView = (TextView) view.findViewById(R.id.item_book_detial_progress_view);
			// Gift books show only cover and name. The author, type and progress views are hidden
			// but still get their text below.
			if (book.getBookType() == IBookbase.BookType.Type_Gift) {
				authorView.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
			}
			nameView.setText(book.getName());
			authorView.setText(context.getString(R.string.book_author, book.getAuthorName()));
			// Any type other than epub, including gift and online books, is labelled as txt.
			if (book.getBookType() == IBookbase.BookType.Type_Epub) {
				typeView.setText(context.getString(R.string.book_type, context.getString(R.string.book_type_epub)));
			} else {
				typeView.setText(context.getString(R.string.book_type, context.getString(R.string.book_type_txt)));
			}
			progressView.setText(book.getDesc());

			//查看详情，只有migu和chinesall有
			View detailBtn = view.findViewById(R.id.item_book_detial_lookup_view);
			if (book.getBookType() == IBookbase.BookType.Type_IxneRen || book.getBookType() == IBookbase.BookType.Type_Migu) {
				detailBtn.setVisibility(View.VISIBLE);
				detailBtn.setOnClickListener(new View.OnClickListener() {
					// Click debounce: a click counts only if more than 1000 ms passed since the
					// previous click, counted or not. Taps at 0, 600 and 1200 ms open only once,
					// because 1200 - 600 = 600.
					long lastClickTime = 0;
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis() - lastClickTime > 1000){
							ReportManager.report("2001", "1-35", null);
							if (book.getBookType() == IBookbase.BookType.Type_Migu) {
								// Migu book ids are first passed through
								// ShelfItemBook.paresBookId. Other books use their id unchanged.
								IntentNavigator.openUrl(context, UrlManager.getMiguBookDetailUrl(ShelfItemBook.paresBookId(book.getBookId())));
							} else {
								IntentNavigator.openUrl(context, UrlManager.getBookDetailUrl(book.getBookId()));
							}
						}
						lastClickTime = System.currentTimeMillis();
					}
				});
			} else {
				detailBtn.setVisibility(View.GONE);
			}
		}
		// The same view object is returned as the page key, which is what isViewFromObject
		// compares against.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ShelfItem book = books.get(position);
		// The ViewPager cast assumes the pager itself is the container passed to this older
		// destroyItem overload.
		if(object instanceof View){
			((ViewPager)container).removeView((View) object);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
		// notifyDataSetChanged, so list changes always show.
		return POSITION_NONE;
	}

	/**
	 * Nulls the context, inflater, list and cache. Any later getCount or instantiateItem call
	 * would throw, so call this only once the pager no longer uses the adapter.
	 */
	public void release() {
		context = null;
		inflater = null;
		if (books != null) {
			books.clear();
			books = null;
		}
		if (viewCache != null) {
			viewCache.clear();
			viewCache = null;
		}
	}
}
