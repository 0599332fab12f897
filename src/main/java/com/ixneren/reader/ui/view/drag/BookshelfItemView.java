/*
 * Draws one shelf entry: a cover with the name under it, a selection checkbox, count badges and,
 * for downloading books, a progress overlay. layoutItem sizes and places the parts from the screen
 * width and the column, and setShelfItem then has bindItem reset every overlay before binding the
 * entry as the add tile, a group or a single book. Covers come from BookCoverRenderer's cache when
 * present; otherwise a placeholder shows while a load starts, and the shared listener checks that
 * a result still belongs to the bound item before showing, caching or saving it. A group's
 * composite cover is re-rendered as its books' covers arrive.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.ui.BookshelfManager;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.DownloadTracker;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfAddItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BookshelfItemView extends FrameLayout implements View.OnClickListener {
    private Context context;

    private ImageView coverView;
    private ImageView flagView;
    private TextView nameView;
    private CheckBox checkBox;
    private TextView numView;
    private TextView groupNumView;

    /**
     * The entry currently bound; the load listener compares image URIs with its cover, so a
     * recycled view ignores results meant for an item it no longer shows.
     */
    private ShelfItem shelfItem;
    private int screenWidth;
    private View coverLayout;
    /**
     * Download overlay, inflated from a ViewStub the first time a downloading book is bound and
     * null until then; the progress text and bar below are looked up at that same moment.
     */
    private View downloadLayout;
    private TextView downloadProgressText;
    private ProgressBar downloadProgressBar;
    /**
     * Checkbox size in pixels from a dimension resource; it sets the cover's top margin and the
     * checkbox and badge margins.
     */
    private int checkboxSize;
    /**
     * Set by the adapter before setShelfItem, because the bind methods read it.
     */
    private boolean selectMode = false;

    public BookshelfItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BookshelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookshelfItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Every size in layoutItem is a fraction of this width, read once when the view is built.
        this.screenWidth = GlobalApp.getInstance().getScreenWidth();
        LayoutInflater.from(this.context).inflate(R.layout.wgt_bookshelf_item_layout, this);
        coverLayout = findViewById(R.id.wgt_bookshelf_item_cover_layout);
        coverView = (ImageView) findViewById(R.id.wgt_bookshelf_item_cover_view);
        flagView = (ImageView) findViewById(R.id.wgt_bookshelf_item_flag_view);
        nameView = (TextView) findViewById(R.id.wgt_bookshelf_item_name_view);
        checkboxSize = getResources().getDimensionPixelSize(R.dimen.shelf_item_checkbox_size);
        checkBox = (CheckBox) findViewById(R.id.wgt_bookshelf_item_checkbox);
        numView = (TextView) findViewById(R.id.wgt_bookshelf_item_num_view);
        groupNumView = (TextView) findViewById(R.id.wgt_bookshelf_group_num_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the item cleared, late cover callbacks fail their item checks and leave the view
        // untouched.
        context = null;
        shelfItem = null;
        coverView.setImageBitmap(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public Pair<Integer, Integer> getCoverSize() {
        // Both values are 0 until the cover has been measured.
        return Pair.create(coverView.getMeasuredWidth(), coverView.getMeasuredHeight());
    }

    public Drawable getCover() {
        return coverView.getDrawable();
    }

    public int[] getCoverLocation() {
        int[] location = new int[2];
        // Coordinates are relative to the window, not the screen.
        coverView.getLocationInWindow(location);
        return location;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void layoutItem(int position, int columns) {
        // Example with a 1080-pixel-wide screen: cover 291 wide and 407 tall (291 × 1.4 = 407.4,
        // truncated), left margin 35, or 43 in the first column and 32 in the last; top padding
        // 37.
        int coverWidth = (int) (screenWidth * 0.27);
        int coverHeight = (int) (coverWidth * 1.4);
        int leftMargin = (int) (screenWidth * 0.033);
        // With a single column both tests hold for every position, and the first-column margin
        // wins.
        if (position % columns == 0) {
            leftMargin = (int) (screenWidth * 0.04);
        } else if ((position % columns) == (columns - 1)) {
            leftMargin = (int) (screenWidth * 0.03);
        }
        setPadding(0, (int) (screenWidth * 0.035), 0, 0);

        LayoutParams coverLayoutParams = (LayoutParams) coverLayout.getLayoutParams();
        // Missing params are replaced with new ones of the cover size; width, height and margins
        // are overwritten either way.
        if (coverLayoutParams == null) {
            coverLayoutParams = new LayoutParams(coverWidth, coverHeight);
        }
        coverLayoutParams.width = coverWidth;
        coverLayoutParams.height = coverHeight;
        // The cover is pushed down by half the checkbox size.
        coverLayoutParams.topMargin = checkboxSize / 2;
        coverLayoutParams.leftMargin = leftMargin;
        coverLayoutParams.rightMargin = 0;
        coverLayout.setLayoutParams(coverLayoutParams);

        LayoutParams textLayoutParams = (LayoutParams) nameView.getLayoutParams();
        if (textLayoutParams == null) {
            textLayoutParams = new LayoutParams(coverWidth, LayoutParams.WRAP_CONTENT);
        } else {
            textLayoutParams.width = coverWidth;
        }
        // The name sits below the cover: top = cover top margin + cover height + 1% of the screen
        // width, e.g. 20 + 407 + 10.8 = 437 with a 40-pixel checkbox on a 1080 screen.
        textLayoutParams.topMargin = (int) (coverLayoutParams.topMargin + coverHeight + screenWidth * 0.01);
        textLayoutParams.leftMargin = leftMargin + 5;
        textLayoutParams.rightMargin = 0;
        nameView.setLayoutParams(textLayoutParams);


        // The checkbox and the group badge get the same top and right margins, a quarter of the
        // checkbox size (10 pixels for a 40-pixel checkbox).
        int margin = checkboxSize / 4;
        layoutMargins(margin, margin, checkBox);
        layoutMargins(margin, margin, groupNumView);
    }

    private void layoutMargins(int top, int right, View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            // New params take the checkbox size for both sides; existing params keep their size
            // and only have the margins changed.
            layoutParams = new LayoutParams(checkboxSize, checkboxSize);
        }
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        view.setLayoutParams(layoutParams);
    }

    public void setShelfItem(ShelfItem shelfItem) {
        // bindItem reads the item's name straight away, so the item must be non-null.
        this.shelfItem = shelfItem;
        bindItem();
    }

    private void bindAddItem() {
        coverView.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
        numView.setVisibility(GONE);
        groupNumView.setVisibility(GONE);
    }

    private void bindGroup() {
        // Reached only from bindItem after an instanceof check, so the cast holds.
        ShelfGroup group = (ShelfGroup) shelfItem;

        if (group.isEmptyGroup()) {
            coverView.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
        } else {
            // The group's composite cover is shown from cache or loaded first; then, for up to the
            // first four books, covers the renderer has not cached are requested, and each arrival
            // re-renders the group in the listener.
            loadCover(GlobalApp.getInstance().getBookCoverOptions());
            if (group.getData() != null) {
                // The loop walks a copy of the group's list, so it works on the books as they were
                // at bind time.
                List<ShelfItemBook> temp = new ArrayList<ShelfItemBook>();
                temp.addAll(group.getData());
                int imgIndex = 0;
                for (ShelfItemBook item : temp) {
                    // 分组封面只取前4本书
                    if (imgIndex < 4) {
                        boolean coverCached = BookCoverRenderer.hasCover(item);
                        if (!coverCached) {
                            ImageLoader.getInstance().loadImage(item.getCover(), BookCoverRenderer.getCoverSize(), GlobalApp.getInstance().getCoverOptions(), coverLoadListener);
                        }

                    }
                    // The counter rises for every book, so past the fourth the loop runs on
                    // without loading anything.
                    imgIndex++;
                }
                temp.clear();
            }
        }

        if (selectMode) {
            // In select mode the group badge shows how many of its books are selected, capped at
            // 99 (120 selected shows "99"), and the update badge is hidden; outside select mode
            // only the update count shows, as "99+" above 99.
            int selectedSize = BookshelfManager.getSelectedCount(group);
            numView.setVisibility(GONE);

            if (selectedSize > 0) {
                if (selectedSize > 99) {
                    selectedSize = 99;
                }
                groupNumView.setText(Integer.toString(selectedSize));
                groupNumView.setBackgroundResource(R.drawable.rv3_num_selecter_bg);
                groupNumView.setVisibility(VISIBLE);
            } else {
                groupNumView.setVisibility(GONE);
            }
        } else {
            groupNumView.setVisibility(GONE);
            int updateNum = group.getUpdateNum();
            if (updateNum > 0) {
                numView.setBackgroundResource(R.drawable.rv3_num_bg);
                if (updateNum > 99) {
                    numView.setText(getResources().getString(R.string.txt_update_tips, "99+"));
                } else {
                    numView.setText(getResources().getString(R.string.txt_update_tips, "" + updateNum));
                }
                numView.setVisibility(VISIBLE);
            } else {
                numView.setVisibility(GONE);
            }
        }
    }

    private void bindBook() {
        ShelfItemBook book = (ShelfItemBook) shelfItem;
        IBookbase.BookType bookType = book.getBookType();
        // While selecting, a book shows a checkbox reflecting BookshelfManager's selection instead
        // of a count badge.
        if (selectMode) {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(BookshelfManager.isSelected(book));
            groupNumView.setVisibility(GONE);
        } else {
            checkBox.setVisibility(GONE);
            groupNumView.setVisibility(GONE);
        }

        if (IBookbase.BookType.Type_IxneRen.equals(bookType)) {
            loadDefaultCover();
            DownloadState downloadState = DownloadTracker.getInstance().getState(book.getBookId());
            // A total of 0 skips the overlay and so avoids dividing by zero. Example: progress 37
            // of 120 gives 3700 / 120 = 30 percent with integer division.
            if (downloadState != null && downloadState.getTotal() > 0) {
                int percent = downloadState.getProgress() * 100 / downloadState.getTotal();
                // A ViewStub can be inflated only once, so later binds reuse the views found on
                // the first inflation; bindItem hides the overlay again for books that are not
                // downloading.
                if (downloadLayout == null) {
                    ViewStub stub = (ViewStub) findViewById(R.id.wgt_bookshelf_item_download_stub);
                    stub.inflate();
                    downloadLayout = findViewById(R.id.wgt_bookshelf_item_download_layout);
                    downloadProgressText = (TextView) findViewById(R.id.wgt_bookshelf_item_download_progress_tv);
                    downloadProgressBar = (ProgressBar) findViewById(R.id.wgt_bookshelf_item_download_progress_bar);
                }
                downloadLayout.setVisibility(VISIBLE);
                downloadProgressText.setText(percent + "%");
                downloadProgressBar.setProgress(percent);
            }

            if (selectMode) {
            } else {
                // A pending update tip takes precedence over the chapter count: the badge shows no
                // text on a different background.
                if (BookShelfManager.getInstance().getUpdateTip(book.getBookId()) != null) {
                    numView.setText("");
                    numView.setBackgroundResource(R.drawable.rv3_num_tan_bg);
                    numView.setVisibility(VISIBLE);
                } else {
                    groupNumView.setVisibility(GONE);
                    int newChapter = book.getNewChapterCount();
                    if (newChapter > 0) {
                        numView.setBackgroundResource(R.drawable.rv3_num_bg);

                        if (newChapter > 99) {
                            numView.setText(getResources().getString(R.string.txt_update_tips, "99+"));
                        } else {
                            numView.setText(getResources().getString(R.string.txt_update_tips, "" + newChapter));
                        }
                        numView.setVisibility(VISIBLE);
                    } else {
                        numView.setVisibility(GONE);
                    }
                }
                // The flag is only turned on here; bindItem hides it at the start of every bind,
                // so it does not stay on a recycled view.
                if (book.isBaoYueBook()) {
                    flagView.setVisibility(VISIBLE);
                    flagView.setImageResource(R.drawable.icon_bookmark_vip);
                }

            }
        } else if (IBookbase.BookType.Type_Epub.equals(bookType)) {
            // Epub and txt books use fixed placeholder covers and start no load.
            coverView.setImageResource(R.drawable.rv3_default_cover_epub);
        } else if (IBookbase.BookType.Type_Txt.equals(bookType)) {
            coverView.setImageResource(R.drawable.rv3_default_cover_txt);
        } else if (IBookbase.BookType.Type_Gift == bookType || IBookbase.BookType.Type_Migu == bookType) {
            loadDefaultCover();
        }
    }


    public void bindItem() {

        // Every overlay is reset first because the adapter recycles views; each bind method then
        // turns on only what its item needs.
        if (downloadLayout != null) {
            downloadLayout.setVisibility(GONE);
        }
        flagView.setVisibility(GONE);
        checkBox.setVisibility(GONE);
        numView.setVisibility(GONE);
        groupNumView.setVisibility(GONE);
        coverView.setImageBitmap(null);
        nameView.setText(shelfItem.getName());
        if (shelfItem instanceof ShelfAddItem) {
            bindAddItem();
        } else if (shelfItem instanceof ShelfGroup) {
            bindGroup();
        } else if (shelfItem instanceof ShelfItemBook) {
            bindBook();
        }
    }


    public ShelfItem getShelfItem() {
        return shelfItem;
    }

    private void loadDefaultCover() {
        loadCover(GlobalApp.getInstance().getCoverOptions());
    }


    private void loadCover(DisplayImageOptions options) {
        // A cached bitmap is used only if it has not been recycled. Otherwise the placeholder
        // shows while a load starts, through the renderer for Type_IxneRen books and through
        // ImageLoader with the given options for anything else.
        Bitmap cover = BookCoverRenderer.getCover(this.shelfItem);
        if (cover != null && !cover.isRecycled()) {
            coverView.setImageBitmap(cover);
        } else {
            coverView.setImageResource(R.drawable.rv3_default_cover_ixneren);
            if (this.shelfItem instanceof ShelfItemBook && ((ShelfItemBook) this.shelfItem).getBookType() == IBookbase.BookType.Type_IxneRen) {
                BookCoverRenderer.loadBookCover((ShelfItemBook) this.shelfItem, coverLoadListener);
            } else {
                ImageLoader.getInstance().loadImage(shelfItem.getCover(), BookCoverRenderer.getCoverSize(),
                        options, coverLoadListener);
            }
        }

    }

    private ImageLoadingListener coverLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (imageUri != null && shelfItem != null && !TextUtils.isEmpty(shelfItem.getCover()) && imageUri.equals(shelfItem.getCover())
                    && (shelfItem instanceof ShelfItemBook)) {
                if (!TextUtils.isEmpty(shelfItem.getCover()) && !shelfItem.getCover().startsWith("assets://")) {
                    coverView.setImageResource(R.drawable.rv3_default_cover_ixneren);
                } else {
                    ShelfItemBook book = (ShelfItemBook) shelfItem;
                    book.setCover("http://cdn.reader.example/211/images/" + book.getBookId() + ".jpg");
                    loadDefaultCover();

                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // For a book, the image is cached in memory, shown and saved only if it is still the
            // bound book's cover. For a group, an image matching the group's own cover is shown
            // directly; any other image is matched against the books' covers, saved for the
            // matching book, and the group cover is re-rendered and shown.
            if (imageUri != null) {
                if (shelfItem instanceof ShelfItemBook) {
                    if (shelfItem.getCover() != null && shelfItem.getCover().equals(imageUri)) {
                        BookCoverRenderer.cacheCover(shelfItem, loadedImage);
                        coverView.setImageBitmap(loadedImage);

                        BookCoverRenderer.saveBookCover((ShelfItemBook) shelfItem, loadedImage);

                    }
                } else if (shelfItem instanceof ShelfGroup) {
                    if (!imageUri.equals(shelfItem.getCover())) {
                        if (((ShelfGroup) shelfItem).getData() != null) {
                            List<ShelfItemBook> temp = new ArrayList<ShelfItemBook>();
                            temp.addAll(((ShelfGroup) shelfItem).getData());
                            // Every book whose cover equals the URI triggers its own save and full
                            // re-render, so duplicate covers within a group render more than once.
                            for (ShelfItemBook item : temp) {
                                if (imageUri.equals(item.getCover())) {
                                    BookCoverRenderer.saveBookCover(item, loadedImage);
                                    BookCoverRenderer.render((ShelfGroup) shelfItem);
                                    Bitmap groupCover = BookCoverRenderer.getCover(shelfItem);
                                    if (groupCover != null && !groupCover.isRecycled()) {
                                        coverView.setImageBitmap(groupCover);
                                    }
                                }
                            }
                            temp.clear();
                        }
                    } else {
                        coverView.setImageBitmap(loadedImage);
                    }
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
