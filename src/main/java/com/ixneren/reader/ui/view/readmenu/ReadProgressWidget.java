/*
 * Chapter bar whose seek progress is an index into the chapter list taken from the app's
 * BasicChapterReader in bindBook. Dragging the bar only changes the shown name and notifies the
 * listener; onStopTrackingTouch opens the picked chapter when it differs from the one being read.
 * The previous and next buttons move the reader one chapter and update the name and bar, and
 * onMenuHide snaps the bar back to the reading chapter. Without a chapter reader, the buttons, the
 * bar and onMenuHide change nothing.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.tortevio.txtmfdzs.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter bar of the read menu: the chapter's name, the previous and next chapter buttons and
 * a bar over all chapters; letting go of the bar opens the chapter it points at.
 */
public class ReadProgressWidget extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Called after the widget has already moved the reader or changed the label.
     */
    public interface OnReadProgressListener {
        void onNextChapter();

        void onPreviousChapter();

        void onProgressChanging();

        void onProgressChanged();
    }

    private final TextView chapterView;
    private final SeekBar seekBar;
    private OnReadProgressListener listener;
    private BasicChapterReader reader;
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * Set by the menu; onMenuHide resets the bar only while this is true.
     */
    private boolean menuShowing;

    public ReadProgressWidget(Context context) {
        this(context, null);
    }

    public ReadProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wgt_read_progress_layout, this);
        chapterView = (TextView) findViewById(R.id.read_progress_chapter);
        seekBar = (SeekBar) findViewById(R.id.read_progress_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.read_progress_previous).setOnClickListener(this);
        findViewById(R.id.read_progress_next).setOnClickListener(this);
    }

    public void setOnReadProgressListener(OnReadProgressListener listener) {
        this.listener = listener;
    }

    public void setMenuShowing(boolean showing) {
        menuShowing = showing;
    }

    /** Shows where the open book is: its chapter and the chapter's place among all of them. */
    public void bindBook(FBReaderApp app, ShelfItemBook book) {
        BookReader r = app == null ? null : app.getBookReader();
        // Only a BasicChapterReader supplies chapters; any other reader leaves this null.
        reader = r instanceof BasicChapterReader ? (BasicChapterReader) r : null;
        chapters = reader != null ? reader.getChapters() : new ArrayList<Chapter>();
        Chapter current = reader != null ? reader.getReadingChapter() : null;
        // Enabled only with two or more chapters; max is the last index (9 for 10 chapters) and 0
        // for an empty list.
        seekBar.setEnabled(chapters.size() > 1);
        seekBar.setMax(Math.max(0, chapters.size() - 1));
        // indexOf gives -1 when the current chapter is null or not in the list, so the bar falls
        // back to 0.
        seekBar.setProgress(Math.max(0, chapters.indexOf(current)));
        // Falls back to the book's name, then to an empty label.
        chapterView.setText(current != null ? current.getName() : book != null ? book.getName() : "");
    }

    /** The menu goes away: a chapter still being picked on the bar is dropped. */
    public void onMenuHide() {
        if (menuShowing && reader != null) {
            // When the reading chapter is not in the list (-1), the bar is left where it is.
            int index = chapters.indexOf(reader.getReadingChapter());
            if (index >= 0) {
                seekBar.setProgress(index);
            }
        }
    }

    public void release() {
        listener = null;
        reader = null;
        // An empty list makes later bar events fail the size checks.
        chapters = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        if (reader == null) {
            return;
        }
        // Any view other than the next button counts as the previous one.
        if (v.getId() == R.id.read_progress_next) {
            Chapter next = reader.getNextChapter();
            // At the last chapter the reader's doLastChapter is called instead, and the label and
            // bar stay as they are.
            if (next == null) {
                reader.doLastChapter();
                return;
            }
            // The next chapter is fetched before moving, so the label shows the chapter being
            // moved to.
            reader.gotoNextChapter(true);
            showChapter(next);
            if (listener != null) {
                listener.onNextChapter();
            }
        } else {
            Chapter previous = reader.getPreviousChapter();
            if (previous == null) {
                reader.doFirstChapter();
                return;
            }
            reader.gotoPreChapter(true, true);
            showChapter(previous);
            if (listener != null) {
                listener.onPreviousChapter();
            }
        }
    }

    private void showChapter(Chapter chapter) {
        chapterView.setText(chapter.getName());
        seekBar.setProgress(Math.max(0, chapters.indexOf(chapter)));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Reacts only to the user's drag; the size check keeps the index valid after release or
        // with no chapters, and the reader is not moved until the finger lifts.
        if (fromUser && progress < chapters.size()) {
            chapterView.setText(chapters.get(progress).getName());
            if (listener != null) {
                listener.onProgressChanging();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Nothing opens when the bar lands on the chapter already being read.
        int progress = bar.getProgress();
        if (reader != null && progress < chapters.size()
                && !chapters.get(progress).equals(reader.getReadingChapter())) {
            reader.gotoChapter(chapters.get(progress), null);
            if (listener != null) {
                listener.onProgressChanged();
            }
        }
    }
}
