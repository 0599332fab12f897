/*
 * Tests reading aloud in the reader through Robolectric's TextToSpeech shadow, using open, book,
 * reader, idle, top and closeAll from Reader. startReadingAloud opens the menu and taps the
 * read-aloud control. It then finishes engine start-up by calling the shadow's init listener with
 * SUCCESS. The tests then follow the SpeechHelper singleton's state and the notification count to
 * see whether reading goes on, pauses or stops.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Reader.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.tts.jar.SpeechHelper;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TtsTest {
    @Rule
    public BookServerRule rule = new BookServerRule();

    @After
    public void close() {
        closeAll();
    }

    /** Opens the book, taps the read-aloud button and lets the device's speech engine come up. */
    static TextToSpeech startReadingAloud(ReadActivity a) throws Exception {
        // Chinese is registered as available before the engine is created, so the language check
        // on start-up passes.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        a.toggleMenu();
        idle(300);
        a.findViewById(R.id.menu_main_tts_float_layout).performClick();
        assertTrue(waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static int notifications(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void readsAloudIntoTheNextChaptersUntilAPaidOne() throws Exception {
        ReadActivity a = open(book("10003", BookType.Type_IxneRen), null).get();
        // The book must have all four chapters loaded before reading starts.
        waitFor(() -> reader().getChapters().size() == 4);
        TextToSpeech tts = startReadingAloud(a);
        idle(10);
        assertEquals("归途号的导航屏在凌晨三点变成了一片雪花。", shadowOf(tts).getSpokenTextList().get(0));
        // While reading aloud, one notification is shown.
        assertEquals(1, notifications(a));
        // Reading stops by itself at a paid chapter, after speaking text from a later chapter; the
        // pay page is then started and the notification removed.
        assertTrue(waitFor(() -> !SpeechHelper.getInstance().isWorking()));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("许安把童谣的节拍换算成坐标，竟然得到了一条完整的航线。"));
        assertEquals(PayWebActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(0, notifications(a));
    }

    @Test
    public void theSleepTimerEndsReadingAloud() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        TextToSpeech tts = startReadingAloud(a);
        // Runs the main looper one task at a time, so the test stops right after speech starts
        // instead of idling past the first sentence.
        while (!SpeechHelper.getInstance().isWorking()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The engine is still speaking the first sentence.
        tts.setOnUtteranceProgressListener(null);
        idle(100);
        a.toggleMenu();
        idle(300);
        // Opening the menu pauses reading.
        assertTrue(SpeechHelper.getInstance().isPaused());
        View menu = top();
        menu.findViewById(R.id.tts_timer_15).performClick();
        // Leaving the menu after picking the 15-minute timer resumes reading.
        back(a);
        assertTrue(SpeechHelper.getInstance().isPlaying());
        idle(14 * 60000);
        // After 14 minutes reading still goes on; 61 more seconds take it past 15 minutes, when
        // the timer must stop it and remove the notification.
        assertTrue(SpeechHelper.getInstance().isWorking());
        idle(61000);
        assertFalse(SpeechHelper.getInstance().isWorking());
        assertEquals(0, notifications(a));
    }

    static void back(ReadActivity a) {
        ReadMenuTest.back(a);
    }
}
