package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ReadNavigator;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens the reader as the shelf does (through ReadNavigator) and waits on the app's threads. */
final class Reader {
    /**
     * Every controller build() started, in start order; emptied by closeAll().
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private Reader() {
    }

    /** Starts the screen as Android does; closeAll() ends it after the test. */
    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the window visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(c);
        return c;
    }

    /** Closes the screens a test left open, so their message handlers hear no later test. */
    static void closeAll() {
        for (ActivityController<?> c : SCREENS) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        SCREENS.clear();
    }


    /**
     * Advances the main looper's clock by ms and runs what is due; other threads are not stepped.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ShelfItemBook book(String id, IBookbase.BookType type) {
        ShelfItemBook book = new ShelfItemBook(type);
        book.setBookId(id);
        book.setName("书" + id);
        return book;
    }

    static Chapter chapter(String id) {
        Chapter c = new Chapter();
        c.setId(id);
        return c;
    }

    /** The next screen the context (null: the app) started, waiting for it. */
    static Intent started(Activity from) throws InterruptedException {
        // A null context means the application's shadow, which ReadNavigator starts from.
        ShadowContextWrapper s = shadowOf(from != null ? (ContextWrapper) from : RuntimeEnvironment.getApplication());
        waitFor(() -> s.peekNextStartedActivity() != null);
        // Removes the intent from the queue, unlike peek; null if the wait timed out with nothing
        // started.
        return s.getNextStartedActivity();
    }

    /** Opens the book (at the chapter, or where it was left) and waits for its page. */
    static ActivityController<ReadActivity> open(ShelfItemBook book, Chapter chapter) throws InterruptedException {
        // Started from the application context, so the intent is read from the application's
        // shadow.
        ReadNavigator.getInstance().startRead(RuntimeEnvironment.getApplication(), book, chapter, null);
        Intent intent = started(null);
        assertTrue("the reader is opened", intent != null && ReadActivity.class.getName().equals(intent.getComponent().getClassName()));
        ActivityController<ReadActivity> c = build(ReadActivity.class, intent);
        // The page is built on other threads; the reader is returned only once one exists.
        assertTrue("a page is shown", waitFor(() -> app().BookTextView.hasPage()));
        return c;
    }

    static FBReaderApp app() {
        return (FBReaderApp) ZLApplication.Instance();
    }

    static BasicChapterReader reader() {
        return (BasicChapterReader) app().getBookReader();
    }

    static String chapterId() {
        Chapter c = reader().getReadingChapter();
        // Null while no chapter has been loaded.
        return c == null ? null : c.getId();
    }

    static String text() {
        return app().BookTextView.getPageText(200);
    }

    /** Turns a page the way the page widget does on a tap at the side. */
    static void turn(boolean forward) {
        app().doAction(forward ? "nextPage" : "previousPage");
        idle(600);
    }

    /** The window shown last (a popup or dialog), or the activity's. */
    static View top() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // The last window added is the newest; an empty list throws here.
        return views.get(views.size() - 1);
    }

    /** Clicks the view under root that shows this text. */
    static boolean click(View root, String text) {
        // Depth-first in child order; only an exact text match is clicked, and only the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
