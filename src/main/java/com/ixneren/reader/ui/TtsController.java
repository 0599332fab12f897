/*
 * Runs text-to-speech and auto-read modes for ReadActivity, serving as both the SpeechHelper
 * listener and the reading-menu listener. onStartTts initialises SpeechHelper. onInitFinish takes
 * audio focus, turns off page animation and volume-key paging, then calls speakSentence, which
 * pulls text from the ZLTextView. Each onSpeechFinish speaks the next sentence. At the end of a
 * page the view turns the page, and repaintListener restarts speech on the new page. Call-state
 * and audio-focus listeners pause and resume playback, onPause/onResume keep an optional sleep
 * timer, and onReleased restores the saved settings.
 */
package com.ixneren.reader.ui;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.TtsReadNotification;
import com.ixneren.reader.ui.view.readmenu.ReadMenuListener;
import com.ixneren.reader.ui.view.readmenu.ReadMenuPopup;
import com.ixneren.reader.ui.view.readmenu.ReadMenuWidget;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.ui.view.readmenu.TtsMenuPopupWindow;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.tts.jar.Speaker;
import com.ixneren.tts.jar.SpeechHelper;
import com.ixneren.tts.jar.TTSListener;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextView.TTSPlayEndException;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget.OnRepaintFinished;

public class TtsController extends TTSListener implements ReadMenuListener {

    private ReadActivity activity;
    private TtsReadNotification notification;
    private ReadMenuWidget menuWidget;
    private PhoneStateListener phoneStateListener;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private TelephonyManager telephonyManager;

    /**
     * True while stopRunnable is scheduled for a timed stop; onPause adds running time to the
     * elapsed total only in that case.
     */
    private boolean timerRunning = false;
    /**
     * Holds the moment playback last resumed with a timer active, not a pause time; onPause
     * subtracts it from the current time to find how long speech ran.
     */
    private long pauseStartTime = 0;
    private TtsMenuPopupWindow ttsMenu;

    /**
     * released makes onInitFinish ignore results that arrive after release(). startFromBeginning
     * chooses whether speakSentence starts at the top of the page or at the current reading
     * position.
     */
    private boolean released, startFromBeginning = true;

    private ReadMenuPopup readMenu;
    private Handler handler;
    /**
     * Start of the current speech session in ms, 0 when there is none; set on the first successful
     * init and reset in onReleased.
     */
    private long startTime;
    /**
     * The user's page animation, saved before speech forces none and restored in onReleased; it is
     * saved only once per session so a second init cannot overwrite it with none.
     */
    private Animation savedAnimation = null;

    public TtsController(ReadActivity context, ReadMenuWidget menu, Handler handler) {
        activity = context;
        this.menuWidget = menu;
        this.handler = handler;
        menuWidget.setMenuListener(this, this);

        released = false;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            // Only playback this listener paused is resumed when the call ends. An answered call
            // (off-hook) is not handled, so speech stays paused until the line is idle.
            private boolean pausedByCall = false;
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (SpeechHelper.getInstance().isPaused() && pausedByCall) {
                            SpeechHelper.getInstance().resume();
                            pausedByCall = false;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (SpeechHelper.getInstance().isPlaying()) {
                            SpeechHelper.getInstance().pause();
                            pausedByCall = true;
                        }
                        break;
                }
            }
        };

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            // Every kind of focus loss pauses speech, including the duckable kind. Only a pause
            // caused here is undone when focus returns.
            private boolean pausedByFocus = false;
            @Override
            public void onAudioFocusChange(int focusChange) {
                LogUtil.d("onAudioFocusChange", "focus:"+focusChange);
                switch (focusChange) {
                    case  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case  AudioManager.AUDIOFOCUS_LOSS:
                        if (SpeechHelper.getInstance().isPlaying()) {
                            SpeechHelper.getInstance().pause();
                            pausedByFocus = true;
                        }
                        break;
                    case  AudioManager.AUDIOFOCUS_GAIN:
                        if (pausedByFocus && SpeechHelper.getInstance().isPaused()) {
                            SpeechHelper.getInstance().resume();
                            pausedByFocus = false;
                        }
                        break;
                }
            }
        };
    }

    /**
     * 显示当前阅读模式对应的菜单
     */
    public void toggleTts() {
        // Checked in this order: an active speech session wins over auto-read, which wins over the
        // normal menu.
        if (SpeechHelper.getInstance().isWorking()) {
            showTtsMenu();
        } else if (ReadSettings.isAutoRead()) {
            showReadMenu();
        } else if (!menuWidget.isMenuShowing()) {
            menuWidget.showMenu(activity.getCurrentShelfBook(), activity.bookLoaded);
        }
        activity.showStatusBar();
    }

    private void showReadMenu() {
        if (readMenu == null) {
            readMenu = new ReadMenuPopup(activity, this);
            // Closing this menu resumes auto-read, which was paused when the menu was shown.
            readMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (ReadSettings.isAutoRead()) {
                        activity.getZLWidget().resumeAutoRead();
                    }
                }
            });
        }
        if (!readMenu.isShowing()) {
            activity.getZLWidget().pauseAutoRead();
            readMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showTtsMenu() {
        if (ttsMenu == null) {
            ttsMenu = new TtsMenuPopupWindow(activity, menuWidget.getTtsPlugin(), this);
            // Closing the speech menu resumes speech, since showing it pauses any active session.
            ttsMenu.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss() {
                    if (SpeechHelper.getInstance().isWorking()) {
                        SpeechHelper.getInstance().resume();
                    }
                }
            });
        }
        if (!ttsMenu.isShowing()) {
            if (SpeechHelper.getInstance().isWorking()) {
                SpeechHelper.getInstance().pause();
            }
            try {
                // A failure while showing the popup is logged and ignored, leaving speech paused
                // until the menu is shown again.
                ttsMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeReading() {
        // A paused session reopens the speech menu through toggleTts, so the user decides when to
        // continue.
        if (SpeechHelper.getInstance().isWorking() && SpeechHelper.getInstance().isPaused()) {
            toggleTts();
        } else if (ReadSettings.isAutoRead() && (readMenu == null || !readMenu.isShowing())) {
            // In landscape, auto-read is restarted with startAutoRead one second later rather than
            // resumed. Removing the callback first keeps only one restart pending.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                handler.removeCallbacks(autoReadRunnable);
                handler.postDelayed(autoReadRunnable, 1 * 1000);
            } else {
                activity.getZLWidget().resumeAutoRead();
            }
        }
    }

    public void onConfigChanged(Configuration config) {
        // Only when orientation is not locked, so the screen may have rotated; the same one-second
        // restart applies.
        if (!ReadSettings.isOrientationLocked() && ReadSettings.isAutoRead() && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            handler.removeCallbacks(autoReadRunnable);
            handler.postDelayed(autoReadRunnable, 1 * 1000);
        }
    }

    public void pauseReading() {
        if (ReadSettings.isAutoRead()) {
            activity.getZLWidget().pauseAutoRead();
        }
        // The pending restart is cancelled even when auto-read is off, so it cannot fire after a
        // pause.
        handler.removeCallbacks(autoReadRunnable);
    }

    private Runnable autoReadRunnable = new Runnable() {
        @Override
        public void run() {
            // The check is repeated because a menu may have opened during the one-second delay.
            if (ReadSettings.isAutoRead() && (readMenu == null || !readMenu.isShowing())) {
                activity.getZLWidget().startAutoRead();
            }
        }
    };

    public void dismissPopups() {
        // Closes only one popup per call, trying the speech menu first, then the auto-read menu,
        // then the main menu.
        if (ttsMenu != null && ttsMenu.isShowing()) {
            ttsMenu.dismiss();
        } else if (readMenu != null && readMenu.isShowing()) {
            readMenu.dismiss();
        } else {
            menuWidget.hideMenu(null);
        }
    }

    public boolean hasPopupShowing() {
        return (menuWidget.isMenuShowing() || (ttsMenu != null && ttsMenu.isShowing()) ||
            (readMenu != null && readMenu.isShowing()));
    }

    @Override
    public void onBackClick() {
        // Ends speech or auto-read before leaving, so neither keeps running once the reader is
        // closed.
        if (SpeechHelper.getInstance().isWorking()) {
            SpeechHelper.getInstance().stop();
        }else if (ReadSettings.isAutoRead()) {
            activity.getZLWidget().closeAutoRead();
        }
        activity.onBackPressed();
    }

    @Override
    public void onCatalogClick() {
        // start catalog
        activity.openCatalog();
    }

    @Override
    public void onBrightnessChanged() {
        // brightness
        try{
            if (ReadSettings.isUseSystemBrightness()) {
                activity.setScreenBrightnessAuto();
            } else {
                activity.setScreenBrightness(ReadSettings.getBrightness());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCurrentBookRequest() {
        // The returned book is not used.
        activity.getCurrentShelfBook();
    }

    @Override
    public void onRewardClick() {
        // tip
        ShelfItemBook book = activity.getCurrentShelfBook();
        // Reward only applies to Type_IxneRen books. Other books, or no book, make this a
        // no-op.
        if (book == null || book.getBookType() != BookType.Type_IxneRen)
            return;
        activity.showStatusBar();
        IntentNavigator.openUrl(activity, UrlManager.getDashangUrl(book.getBookId()));
    }

    @Override
    public void onBookmarkClick() {
        // bookmark
        List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView()
                .getBookmarksInCurPage();
        // Acts as a toggle: a page without bookmarks gets one added, and a page with bookmarks has
        // them deleted, each in a background task.
        if (bookmarks == null || bookmarks.isEmpty()) {
            TaskExecutor.getInstance().execute(activity.new AddBookmarkTask(),
                    new String[]{""});
        } else {
            TaskExecutor.getInstance().execute(activity.new DeleteBookmarkTask(),
                    new String[]{""});
        }
    }

    @Override
    public void onShareClick() {
        // share
        ShelfItemBook book = activity.getCurrentShelfBook();
        if (book == null || book.getBookType() != BookType.Type_IxneRen)
            return;
        activity.shareBook(book);
    }

    @Override
    public void onAutoBuyChanged(int isAutoBuy) {
        // menu-buy
        ShelfItemBook book = activity.getCurrentShelfBook();
        // Auto-buy is only stored for Type_IxneRen and Type_Migu books. The flag is written to
        // the activity, the book and the shelf store.
        if (book == null || (book.getBookType() != BookType.Type_IxneRen
        		&& book.getBookType() != BookType.Type_Migu))
            return;
        activity.autoBuyNextFlag = isAutoBuy;
        activity.readerStarting = true;
        book.setAutoBuyNextFlag(activity.autoBuyNextFlag);
        BookShelfManager.getInstance().updateBook(book);
    }

    @Override
    public void onAutoReadChanged() {
        // auto read
        if (ReadSettings.isAutoRead() && activity != null && !activity.isFinishing() && activity.getZLWidget() != null) {
            // Each branch first checks that the activity is alive and has a widget. Turning
            // auto-read off also shows a toast.
            activity.getZLWidget().startAutoRead();
        } else if (activity != null && !activity.isFinishing() && activity.getZLWidget() != null) {
            activity.getZLWidget().closeAutoRead();
            ToastUtil.show(activity.getString(R.string.read_auto_flip_quited));
        }
    }

    @Override
    public void onVolumeKeyScrollChanged() {
        activity.setVolumeKeyScroll(ReadSettings.isVolumeKeyTurnPage());
    }

    @Override
    public void onReadStyleChanged() {
        // day/night changed
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        if (fbReader != null) {
            Object background = ReadSettings.getReadBackground();
            // The background is either a ZLColor, which clears the wallpaper and sets the colour,
            // or a String used as the wallpaper.
            if (background instanceof ZLColor) {
                fbReader.getColorProfile().WallpaperOption
                        .setValue("");
                fbReader.getColorProfile().BackgroundOption
                        .setValue((ZLColor) background);
            } else {
                fbReader.getColorProfile().WallpaperOption
                        .setValue((String) background);
            }
            fbReader.getColorProfile().RegularTextOption
                    .setValue(ReadSettings.getTextColor());
            fbReader.getViewWidget().repaintForcely();
        }
        ReadStyle style = ReadSettings.getReadStyle();
        // The eye-shield style is applied but not saved as the read style.
        if (!style.value().equals(ReadStyle.EYESHIELD.value())) {
            GlobalApp.getInstance().saveReadStyle(style);
        }
        if (menuWidget != null) {
            menuWidget.updateNightMode();
        }
        activity.refreshBannerTheme();
    }

    @Override
    public void onStartTts(boolean useOffline, Speaker speaker, int speed, String resourcePath) {
        // Does nothing unless TTS is enabled in CommonParams. An init exception is reported as a
        // failed init with no message, which shows the generic failure toast.
        if (CommonParams.ttsEnabled) {
            try {
                SpeechHelper.getInstance().setTTSParams(activity, this, resourcePath,
                        CommonParams.ttsAppId, CommonParams.ttsApiKey, CommonParams.ttsSecretKey);
                SpeechHelper.getInstance().init(useOffline, speaker, speed);
            } catch (Exception e) {
                onInitFinish(false, null);
            }
        }
    }

    @Override
    public void onHideStatusBar() {
        activity.hideStatusBar();
    }

    @Override
    public void onInit() {
        activity.showLoading(activity.getString(R.string.read_speak_loading));
    }

    @Override
    public void onInitFinish(boolean success, String message) {
        // Ignores an init result that arrives after release().
        if (!released) {
            activity.dismissLoading();
            // Focus is requested only on success. If focus is denied, the same failure toast is
            // shown.
            if (success && requestAudioFocus()) {
                // An existing start time is kept, so a second init within one session does not
                // reset the reported duration.
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
                if (savedAnimation == null) {
                    savedAnimation = ReadSettings.getAnimation();
                }
                ReadSettings.setAnimation(Animation.none);
                fbReader.getBookReader().getAnimationManager()
                        .setAnimation(Animation.none);
                activity.setVolumeKeyScroll(false);// 屏蔽音量键翻页

                // Starts at the top of the page, or at the current reading position when
                // startFromBeginning is false.
                speakSentence(true);

                if (notification == null) {
                    notification = new TtsReadNotification(activity);
                }
                notification.show();
            } else {
                if (activity != null && !activity.isFinishing()) {
                    ToastUtil.show(TextUtils.isEmpty(message) ? activity
                            .getString(R.string.read_speak_load_fail) : message);
                }
            }
        }
    }

    @Override
    public void onError(String utteranceId, int errorCode, String message) {
    }

    /**
     * With isPlayThis the sentence is taken from the page start or the current position; otherwise
     * the next sentence is taken. TTSPlayEndException means the page has no more sentences, which
     * leads to a page turn. A NullPointerException stops speech.
     */
    private void speakSentence(boolean isPlayThis) {
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        ZLTextView textView = fbReader.getTextView();
        boolean turnPage = false;
        try {
            String content = null;
            if (isPlayThis) {
                if(startFromBeginning) {
                    content = textView.startTTS();
                } else {
                    String readingStr =  textView.getReadingTTSContent();
                    content = (readingStr == null ? textView.startTTS() : readingStr);
                }
                startFromBeginning = false;
            } else {
                content = textView.nextTTSSentence();
            }
            SpeechHelper.getInstance().speak(content);
            fbReader.getViewWidget().repaintForcely();

        } catch (TTSPlayEndException e) {
            e.printStackTrace();
            turnPage = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            SpeechHelper.getInstance().stop();
        }
        if (turnPage) {
            // If more text follows in the current view, the page is turned for speech and
            // repaintListener restarts reading once it has been painted.
            if (textView.canScroll(PageIndex.next)) {
                fbReader.getViewWidget()
                        .doTTSTurnPage(true, repaintListener);
            } else {
                // At the end of the view, a chapter reader with a next chapter moves on. 200 ms
                // after the chapter shift, the repaint listener starts speech on the new page.
                // Every other case stops speech.
                textView.closeTTS();
                if (fbReader.Model != null
                        && fbReader.Model.Book != null
                        && fbReader.Model.Book.getReader() != null) {
                    if (fbReader.Model.Book.getReader() instanceof BasicChapterReader) {
                        if (((BasicChapterReader) fbReader.Model.Book
                                .getReader()).hasNextChapter()) {
                            textView.setOnShiftChapterListener(new Runnable()
                            {
                                @Override
                                public void run() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            repaintListener.onPaint();
                                        }
                                    }, 200);
                                }
                            });
                            fbReader.doAction("nextPage");
                        } else {
                            SpeechHelper.getInstance().stop();
                        }
                    } else {
                        SpeechHelper.getInstance().stop();
                    }
                } else {
                    SpeechHelper.getInstance().stop();
                }
            }
        }
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int sampleRate) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // Each finished utterance moves on to the next sentence, which chains playback through the
        // page.
        speakSentence(false);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    private String currentChapterName() {
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        return (fbReader.Model != null && fbReader.Model.Book != null && fbReader.Model.Book.File != null) ?
            fbReader.Model.Book.File.getChapterName() : null;
    }

    private ShelfItemBook currentShelfBook() {
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        return (fbReader.Model != null && fbReader.Model.Book != null &&
            fbReader.Model.Book.File != null && fbReader.Model.Book.File.getShelfBook() != null)
            ? fbReader.Model.Book.File.getShelfBook() : null;
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // Creates the notification if none exists yet, ignoring any failure, then updates it with
        // the current book and chapter.
        if (notification == null && activity != null && !activity.isFinishing()) {
            try {
                notification = new TtsReadNotification(activity);
                notification.show();
            } catch (Exception e) {
            }
        }
        if (notification != null) {
            notification.updateContent(currentShelfBook(), currentChapterName());
        }
    }

    @Override
    public void onReleased() {
        LogUtil.info("", "onReleased"+(notification != null));
        if (notification != null) {
            notification.dismiss();
        }
        if (activity != null && !activity.isFinishing()) {
            ToastUtil.show(activity.getString(R.string.read_speak_quited));
            activity.setVolumeKeyScroll(ReadSettings.isVolumeKeyTurnPage());
        }
        // Restores everything onInitFinish changed: audio focus, the stop timer, page animation
        // and volume-key paging.
        abandonAudioFocus();
        handler.removeCallbacks(stopRunnable);
        ReadSettings.setAnimation(savedAnimation);
        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
        fbReader.getBookReader().getAnimationManager().setAnimation(savedAnimation);
        savedAnimation = null;

        // Clearing the timer means the next session starts with no sleep timer.
        ReadSettings.setTtsTimerDuration(0);// 清空时长
        fbReader.getTextView().closeTTS();
        // The next start first tries the view's current reading content, and falls back to the
        // page start if there is none.
        startFromBeginning = false;
        fbReader.getViewWidget().repaintForcely();
        ShelfItemBook book = currentShelfBook();
        String bookId = book != null &&
            book.getBookType() == BookType.Type_IxneRen ? book.getBookId() : null;
        // Reports the session length in ms since startTime. The book id is only sent for
        // Type_IxneRen books.
        logTtsEvent("2008", "4-5", Long.toString(System.currentTimeMillis() - startTime), bookId);
        startTime = 0;
    }

    @Override
    public void onPause() {
        if (notification != null) {
            notification.onSpeechPaused();
        }
        int fixedDuration = ReadSettings.getTtsTimerDuration();
        LogUtil.d(this, "tts onPause:"+fixedDuration);
        // Only with a sleep timer set: the pending stop is cancelled and the time since the last
        // resume is added to the elapsed total. Example: duration 600000, resumed at 1000, paused
        // at 121000 gives an elapsed time of 120000.
        if (fixedDuration > 0) {
            handler.removeCallbacks(stopRunnable);
            if (timerRunning) {
                int passed = (int) (ReadSettings.getTtsTimerElapsed() + System.currentTimeMillis() - pauseStartTime);
                LogUtil.d(this, "tts onPause passed:"+passed);
                ReadSettings.setTtsTimerElapsed(passed);
            }
        }
    }

    private boolean requestAudioFocus() {
        // Asks for transient focus on the music stream; true only when the request is granted.
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onResume() {
        // Does nothing unless focus is granted.
        if (requestAudioFocus()) {
            if (notification != null) {
                notification.onSpeechStarted();
            }
            handler.removeCallbacks(stopRunnable);
            int fixedDuration = ReadSettings.getTtsTimerDuration();
            LogUtil.d(this, "tts onResume:"+fixedDuration);
            if (fixedDuration > 0) {
                // The stop is posted for the remaining time. Continuing the example: 600000 -
                // 120000 = 480000 ms until stopRunnable ends speech.
                int duration = fixedDuration - ReadSettings.getTtsTimerElapsed();
                handler.postDelayed(stopRunnable, duration);
                pauseStartTime = System.currentTimeMillis();
                timerRunning = true;
            } else {
                timerRunning = false;
            }
        }
    }

    @Override
    public void onInstalled(boolean success, String msg) {
        if (activity != null && !activity.isFinishing()) {
            activity.dismissLoading();
        }
        // Passes the install result and message to the menu once the loading dialog is dismissed.
        menuWidget.updateTtsState(success, msg);
    }

    @Override
    public void onInstalling() {
        menuWidget.stopTts();
    }

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops speech when the sleep timer runs out.
            SpeechHelper.getInstance().stop();
            handler.removeCallbacks(stopRunnable);
        }
    };

    private void logTtsEvent(String eventId, String state, String msg, String did) {
        LogItem logItem = new LogItem(eventId, state);
        // A null message or id is sent as an empty string.
        logItem.setMsg(msg == null ? "" : msg);
        logItem.setDid(did == null ? "" : did);
        ReportManager.reportLogItem(logItem);
    }

    public void release() {
        // Unregisters the call listener, drops audio focus and cancels the notification posted
        // under the R.string.plugin_tts id.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        abandonAudioFocus();
        released = true;
        NotificationManager nm = (NotificationManager) activity
                .getSystemService(Service.NOTIFICATION_SERVICE);
        nm.cancel(R.string.plugin_tts);
        notification = null;

        if (menuWidget != null) {
            menuWidget.release();
            menuWidget = null;
            // Pending handler callbacks are removed only when a menu widget was still present.
            handler.removeCallbacksAndMessages(null);
        }

        activity = null;
    }

    private final OnRepaintFinished repaintListener = new OnRepaintFinished()
    {
        @Override
        public boolean isRuningOnce() {
            // Always returns true.
            return true;
        }

        @Override
        public void onPaint() {
            // Restarts speech from the top of the newly painted page, but only while a session is
            // still active.
            if (SpeechHelper.getInstance().isWorking()) {
                startFromBeginning = true;
                speakSentence(true);
            }
        }
    };

}
