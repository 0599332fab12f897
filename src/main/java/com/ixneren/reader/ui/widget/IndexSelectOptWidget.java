/*
 * Bottom action bar for the bookshelf's selection mode: its delete, detail, share and download
 * buttons forward clicks to an OptListener, and refreshButtons sets their label and enabled state
 * from the static selection state in BookshelfManager. show and hide set visibility at once, play
 * a 300 ms enter or exit animation and post a runnable that sets the same visibility again after
 * 300 ms. Each call first removes both pending runnables, so a late one from an earlier call
 * cannot undo the new state. After release clears the context and handler, show, hide and
 * refreshButtons must not be called.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixneren.reader.ui.BookshelfManager;
import com.tortevio.txtmfdzs.R;

/**
 * 操作widget
 */
public class IndexSelectOptWidget extends LinearLayout implements View.OnClickListener {

    private Context context;

    private Button deleteButton, shareButton, downloadButton;

    private OptListener optListener;

    private Handler handler;

    private Animation enterAnimation, exitAnimation;

    /**
     * Posted by show 300 ms after the enter animation starts, so the widget is still VISIBLE when
     * it ends.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public IndexSelectOptWidget(Context context) {
        this(context, null);
    }

    public IndexSelectOptWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexSelectOptWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVisibility(GONE);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.read_title_bg));
        setGravity(Gravity.BOTTOM);
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.shelf_select_menu_padding_top), 0, 0);
        // The widget itself takes clicks, so taps on the bar outside the buttons reach onClick,
        // match no case and do nothing, and do not pass to views behind it.
        setOnClickListener(this);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wgt_index_select_opt_layout, this);
        deleteButton = (Button) findViewById(R.id.index_select_opt_delete_btn);
        deleteButton.setOnClickListener(this);
        Button detailButton = (Button) findViewById(R.id.index_select_opt_detail_btn);
        detailButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.index_select_opt_share_btn);
        // Share starts hidden; refreshButtons still toggles its enabled state while it stays GONE
        // here.
        shareButton.setVisibility(GONE);
        shareButton.setOnClickListener(this);
        downloadButton = (Button) findViewById(R.id.index_select_opt_download_btn);
        downloadButton.setOnClickListener(this);
    }

    public void setOptListener(OptListener optListener) {
        this.optListener = optListener;
    }

    public void refreshButtons() {
        // The count fills the format argument of the delete label, so 3 selected books give
        // delete_book formatted with 3.
        int selectCount = BookshelfManager.getSelectedCount();
        boolean isSelectMode = BookshelfManager.isSelectMode();
        deleteButton.setText(context.getString(R.string.delete_book, selectCount));
        // Share needs exactly one selected book in select mode; any other count, 0 included,
        // disables it.
        if (selectCount == 1 && isSelectMode) {
            shareButton.setEnabled(true);
        } else {
            shareButton.setEnabled(false);
        }
        if (isSelectMode && BookshelfManager.canDownloadSelected()) {
            downloadButton.setEnabled(true);
        } else {
            downloadButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button click is ignored.
        if (optListener == null) return;
        switch (v.getId()) {
            case R.id.index_select_opt_delete_btn:
                optListener.onDeleteClick();
                break;
            case R.id.index_select_opt_detail_btn:
                optListener.onDetailClick();
                break;
            case R.id.index_select_opt_share_btn:
                optListener.onShareClick();
                break;
            case R.id.index_select_opt_download_btn:
                optListener.onDownloadClick();
                break;
        }
    }

    public void show() {
        // Acts only when not VISIBLE, so repeated calls do not restart the animation; hide has no
        // such guard.
        if (!isShowing()) {
            refreshButtons();
            clearAnimation();
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            if (enterAnimation == null) {
                enterAnimation = AnimationUtils.loadAnimation(context, R.anim.common_dialog_enter);
                // The duration is forced to 300 ms to match the delay of the posted runnable.
                enterAnimation.setDuration(300);
            }
            setVisibility(VISIBLE);
            startAnimation(enterAnimation);
            handler.postDelayed(showRunnable, 300);
        }
    }

    public void hide() {
        clearAnimation();
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        if (exitAnimation == null) {
            exitAnimation = AnimationUtils.loadAnimation(context, R.anim.common_dialog_exit);
            exitAnimation.setDuration(300);
        }
        setVisibility(GONE);
        startAnimation(exitAnimation);
        handler.postDelayed(hideRunnable, 300);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void release() {
        context = null;
        enterAnimation = null;
        exitAnimation = null;
        // Removes pending show and hide runnables so none runs after release.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        optListener = null;
    }

    public interface OptListener {

        void onDeleteClick();

        void onDetailClick();

        void onShareClick();

        void onDownloadClick();
    }
}
