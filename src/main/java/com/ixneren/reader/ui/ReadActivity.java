/*
 * Runs the reading screen on top of ZLAndroidActivity. fileFromIntent turns the "StartReadDataKey"
 * extra into a ZLFile. For the plain-text book arm it also starts a BookWorkThread, whose
 * BookInfoHandler fetches the auto-buy flag, chapter ad info and purchase state on its own looper.
 * Ad slots are requested once per activity and arrive through adListener. The banner sits in
 * bannerContainer and lowers the page height that getReadSize reports, while the chapter inset is
 * laid over rootView. ReadMessageHandler, on the main looper, takes MessageCenter messages for
 * chapter changes, notes and ad removal. A pull-down header adds or removes bookmarks, a drawer
 * shows the catalog, and static builders make the launch intents.
 */
package com.ixneren.reader.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.generalize.views.GeneralizeExposureListener;
import com.ixneren.generalize.views.ReadChapterInsetView;
import com.ixneren.generalize.views.ReadGeneralizeBannerView;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ReadTimer;
import com.ixneren.reader.ui.util.ScreenTimeoutUtil;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.reader.ui.view.ReadNoteEditDialog;
import com.ixneren.reader.ui.view.TtsReadNotification;
import com.ixneren.reader.ui.view.readmenu.ReadMenuWidget;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.ui.widget.ReadGuidePopup;
import com.ixneren.reader.ui.widget.VolumeAndMarkView;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.tts.jar.SpeechHelper;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;
import com.telrara.pullscrollview.ui.widget.ReadPullScrollView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.android.fbreader.PopupPanel;
import org.geometerplus.android.fbreader.ProcessHyperlinkAction;
import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.android.fbreader.SelectionCopyAction;
import org.geometerplus.android.fbreader.SelectionHidePanelAction;
import org.geometerplus.android.fbreader.SelectionNoteAction;
import org.geometerplus.android.fbreader.SelectionPopup;
import org.geometerplus.android.fbreader.SelectionShareAction;
import org.geometerplus.android.fbreader.SelectionShowPanelAction;
import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.M17kPlainTxtBook;
import org.geometerplus.fbreader.book.MTxtBook;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public final class ReadActivity extends ZLAndroidActivity implements DrawerLayout.DrawerListener, ReadPullScrollView.OnTurnListener {
    /**
     * Handed to the shelf book in getCurrentShelfBook. BookInfoHandler overwrites it from the
     * cached shelf entry and then from the server, for IxneRen books only.
     */
    protected int autoBuyNextFlag = 2;
    /**
     * Set on each onCreate. It is static, so it holds the open time of the most recently created
     * instance.
     */
    public static long openTimeMillis;
    /**
     * Start of the current foreground stretch, in epoch milliseconds. reportReadDuration measures
     * from here. It stays -1 until the first resume after process start.
     */
    private static long resumeTimeMillis = -1;
    // -1 未启动, 1 已停止, 2 前台
    private static int lifecycleState = -1;
    protected boolean readerStarting = false;
    /**
     * Written by shelfListener: true when the VolumeManager notification for the open book carries
     * state 1. It is volatile because the field is read outside the notifying call.
     */
    protected volatile boolean bookLoaded = false;
    private BookWorkThread bookThread = null;
    /**
     * Read from the "key_open_animation" extra. finish uses it to swap in the keep-in-place
     * transition.
     */
    private boolean animateOpen = false;

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View view) {
        // Paired with onDrawerClosed, which clears it together with volumeView. showVolumeDrawer
        // uses both fields to tell a first open from a reopen.
        drawerOpen = true;
        LogUtil.d("zhongp", "onDrawerOpened:打开了>>>>> ");
    }

    @Override
    public void onDrawerClosed(View view) {
        LogUtil.d("zhongp", "onDrawerSlide: 关闭了>>>>>");
        // The drawer is unlocked only while showVolumeDrawer shows it. Relocking here stops it
        // being swiped open again without its views being set up.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (volumeView != null) {
            // The drawer content is torn down on every close, so the next openCatalog rebuilds it
            // with the reading position of that moment.
            volumeView.removeAllViews();
            volumeView.releaseViews();
            volumeView = null;
            drawerOpen = false;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Quitting the worker's looper also clears bookThread through stopWork. Calling this again
     * when the thread is gone does nothing.
     */
    private void stopBookThread() {
        if (bookThread != null) {
            bookThread.stopWork();
        }
    }

    @Override
    protected ZLFile fileFromIntent(final Intent intent) {
        LogUtil.d("FBPaint", "fileFromIntent>>>>");
        final Bundle extras = intent.getExtras();
        readerStarting = false;
        if (extras != null && extras.containsKey("StartReadDataKey")) {
            ZLFile file = null;
            final IxnerenBookReadStartData startData = (IxnerenBookReadStartData) extras.get("StartReadDataKey");
            if (startData != null) {
                // For TXT files a given start position also sets the chapter id, taken from the
                // position's tag. A directory open with no position starts at (0,0,0), the head of
                // the chosen chapter.
                if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_TXT || startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY) {
                    String chapterId = startData.getChapterId();
                    file = new ZLTxtFile(startData.getBookId(), startData.getBookName(), chapterId, startData.getChapterName());
                    ((ZLTxtFile) file).setChapterName(startData.getChapterName());
                    ((ZLTxtFile) file).setShelfBook(startData.getShelfBook());
                    ZLTextPosition startPosition = startData.getStartPosition();
                    if (startPosition != null) {
                        file.setStartPositioin(startPosition);
                        ((ZLTxtFile) file).setChapterId(startPosition.getTag());
                    } else if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY) {
                        file.setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
                    }
                } else if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB || startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB_DIRECTORY) {
                    // For an EPUB the book id is used as the file path. A plain EPUB open clears
                    // the start position, while a directory open keeps the one passed in.
                    file = ZLFile.createFileByPath(startData.getBookId());
                    if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB) {
                        file.setStartPositioin(null);
                    } else if (startData.sourceType == SOURCE_TYPE.ST_LOCALFILE_EPUB_DIRECTORY) {
                        file.setStartPositioin(startData.getStartPosition());
                    }
                } else {
                    // All sources not matched above land here, including ST_BOOKINTRODUCTION and
                    // ST_BOOKDIRECTORY from the intent builders. A given start position again wins
                    // over the chapter id in the extra.
                    String chapterId = startData.getChapterId();
                    file = new ZL17KPlainTxtFile(startData.getBookId(), startData.getBookName(), chapterId, startData.getChapterName());
                    ((ZL17KPlainTxtFile) file).setChapterName(startData.getChapterName());
                    ((ZL17KPlainTxtFile) file).setShelfBook(startData.getShelfBook());
                    ZLTextPosition startPosition = startData.getStartPosition();
                    if (startPosition != null) {
                        ((ZL17KPlainTxtFile) file).setStartPositioin(startPosition);
                        ((ZL17KPlainTxtFile) file).setChapterId(startPosition.getTag());
                    } else if (startData.sourceType == SOURCE_TYPE.ST_BOOKDIRECTORY) {
                        ((ZL17KPlainTxtFile) file).setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
                    }
                    // Without a shelf entry a minimal IxneRen book is made from the id and
                    // name, so the worker still has something to look up.
                    ShelfItemBook shelfItemBook = startData.getShelfBook();
                    if (shelfItemBook == null) {
                        shelfItemBook = new ShelfItemBook();
                        shelfItemBook.setBookId(startData.getBookId());
                        shelfItemBook.setBookType(IBookbase.BookType.Type_IxneRen);
                        shelfItemBook.setName(startData.getBookName());
                        startData.setShelfBook(shelfItemBook);
                    }
                    // Any worker left from an earlier intent is quit before a new one starts, so
                    // each open book has at most one BookInfoHandler running.
                    if (bookThread != null) {
                        bookThread.stopWork();
                    }
                    bookThread = null;
                    if (bookThread == null) {
                        bookThread = new BookWorkThread();
                        bookThread.startWork(shelfItemBook);
                    }
                }
            }

            // The shelf book comes from the start data, which the plain-text arm may just have
            // filled with the minimal book. The activity field and the file then share the same
            // object.
            shelfBook = startData.getShelfBook();
            file.setShelfBook(shelfBook);
            // 广播当前打开的书
            Message message = Message.obtain();
            // Message code 4216 is sent to every MessageCenter listener with the opened shelf book
            // as its payload.
            message.what = 4216;
            message.obj = startData.getShelfBook();
            MessageCenter.sendMessage(message);

            // Ad ids are requested straight away for Migu books. For IxneRen books they are
            // requested only after the worker finds that the book has ads.
            if (shelfBook.getBookType()==IBookbase.BookType.Type_Migu){
                requestGeneralizeIds();
            }
            return file;
        }
        return null;
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        LogUtil.d("FBPaint", "onCreate..");
        LogUtil.d("zhongp", "onCreate>>>>>>>>>>>>>>>");
        initialized = true;
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        ReadSettings.setUseSystemBrightness(false);
        animateOpen = getIntent().getBooleanExtra("key_open_animation", false);
        openTimeMillis = System.currentTimeMillis();
        handler = new ReadMessageHandler(this);
        MessageCenter.register(handler);
        // The book-info worker may have found the ad info before the handler was there to post to.
        if (chapterAdInfo != null && !chapterAdInfo.isNoAds()) requestGeneralizeIds();

        menuController = new TtsController(this, menuWidget, handler);
        //布局不受屏幕边界限制
        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the page draw under the system bars. On KitKat and later the
        // status bar is also made translucent.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        menuController.onReadStyleChanged();
        menuController.onBrightnessChanged();

        if (ReadStyle.isNight(ReadSettings.getReadStyle())) {
            // Night style forces the window brightness to 30 after the menu controller has applied
            // the saved brightness, so it overrides that setting.
            setScreenBrightness(30);
        }
        //默认睡眠时间由3分钟改为5分钟
        if (ReadSettings.getScreenTimeout() == 1000 * 60 * 3) {
            ReadSettings.setScreenTimeout(1000 * 60 * 5);
            reportEvent("2004", "4-33", "");
        }
        // These ids are what key bindings and the selection popup look up through
        // mReadApp.doAction. The selection popup is made only once, because it registers itself
        // with the application.
        mReadApp.addAction("screenOrientationPortrait", new SetScreenOrientationAction(this, mReadApp, "portrait"));
        mReadApp.addAction("screenOrientationLandscape", new SetScreenOrientationAction(this, mReadApp, "landscape"));
        mReadApp.addAction("processHyperlink", new ProcessHyperlinkAction(this, mReadApp));
        mReadApp.addAction("selectionShowPanel", new SelectionShowPanelAction(this, mReadApp));
        mReadApp.addAction("selectionHidePanel", new SelectionHidePanelAction(this, mReadApp));
        mReadApp.addAction("selectionCopyToClipboard", new SelectionCopyAction(this, mReadApp));
        mReadApp.addAction("selectionNote", new SelectionNoteAction(this, mReadApp));
        mReadApp.addAction("selectionShare", new SelectionShareAction(this, mReadApp));
        if (mReadApp.getPopupById("SelectionPopup") == null) {
            new SelectionPopup(mReadApp);
        }

        setVolumeKeyScroll(ReadSettings.isVolumeKeyTurnPage());
        // Both listeners are global singletons holding this activity. onPause drops adListener
        // only when the activity is finishing, and onDestroy or closeBook drops shelfListener.
        GeneralizeManager.getInstance().addListener(adListener);
        VolumeManager.get().addListener(shelfListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        menuController.onConfigChanged(newConfig);
        // The follow-up runs 500 ms later on the main-looper handler. It rebinds the volume keys,
        // rebuilds page tips, forces a repaint and re-applies the reading size for the new
        // orientation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVolumeKeyScroll(ReadSettings.isVolumeKeyTurnPage());
                if (mReadApp != null) {
                    if (mReadApp.getTextView() != null) {
                        mReadApp.getTextView().resetTips();
                    }
                    if (mReadApp.getViewWidget() != null) {
                        mReadApp.getViewWidget().repaintForcely();
                    }
                }
                refreshReadSize();
            }
        }, 500);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the options menu is open the status bar is forced back. It is cleared again when
        // the menu closes or an item is picked, unless the status-bar option is on.
        if (!((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        if (!((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("FBPaint", "onNewIntent..");
        LogUtil.d("zhongp", "onCreate>>>>>>>>>>>>>>>");
        final String action = intent.getAction();
        final Uri data = intent.getData();
        final Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("StartReadDataKey")) {
            ZLFile file = null;
            try {
                file = fileFromIntent(intent);
                if (file instanceof ZL17KPlainTxtFile) {
                    ZL17KPlainTxtFile data17K = (ZL17KPlainTxtFile) file;
                    String chapterId = data17K.getChapterId();
                    if (!TextUtils.isEmpty(chapterId)) {
                        Chapter chapter = new Chapter();
                        chapter.setId(chapterId);
                        updateBanner(chapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null && mReadApp != null && mReadApp.Model != null
                    && mReadApp.Model.Book != null && mReadApp.Model.Book.File != null) {

                mReadApp.getTextView().destroyTips();

                ShelfItemBook currentBook = mReadApp.Model.Book.File.getShelfBook();
                // The book ids are compared as strings, so the current book's id is passed through
                // String.valueOf before the match.
                if (currentBook != null && TextUtils.equals(file.getShelfBook().getBookId(), String.valueOf(currentBook.getBookId()))) {
                    BookReader reader = mReadApp.getBookReader();
                    if (reader instanceof BasicChapterReader) {
                        // The read timer is stamped before the jump, so time in the previous
                        // chapter is closed off at this moment.
                        ReadTimer.record(System.currentTimeMillis());

                        ((BasicChapterReader) reader).gotoChapter(file, null);
                    }
                }
            }
        }
        // Routing after the jump: intents relaunched from history go to the base class.
        // "fbreader-action" view URIs run an application action named by the scheme-specific part,
        // with the fragment as its argument. Search and TTS-notification intents are consumed here
        // with no effect. Everything else goes to the base class.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            super.onNewIntent(intent);
        } else if (Intent.ACTION_VIEW.equals(action) && data != null && "fbreader-action".equals(data.getScheme())) {
            mReadApp.doAction(data.getEncodedSchemeSpecificPart(), data.getFragment());
        } else if (Intent.ACTION_SEARCH.equals(action) || TtsReadNotification.ACTION_VIEW.equals(action)) {
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("zhongp", "onStart>>>>>>>>>>>>>>>");
        SetScreenOrientationAction.setOrientation(this, ((ZLAndroidLibrary) ZLibrary.Instance()).OrientationOption.getValue());
        ((PopupPanel) mReadApp.getPopupById("SelectionPopup")).setPanelInfo(this, rootView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This runs on every focus gain, so the guide shows again each time the window regains
            // focus while the guide flag is on.
            showGuideIfNeeded();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("zhongp", "onResume>>>>>>>>>>>>>>>");
        // With states -1 (never started), 1 (stopped) and 2 (foreground), a resume that follows
        // only a pause keeps the earlier start time.
        if (lifecycleState == -1 || lifecycleState == 1) {
            resumeTimeMillis = System.currentTimeMillis();
        }
        lifecycleState = 2;
        ReadSettings.setPaused(false);
        hideStatusBar();
        PopupPanel.restoreVisibilities(mReadApp);
        ScreenTimeoutUtil.resume(this);
        if (mReadApp != null) {
            if (mReadApp.Model != null) {
                // Bookmarks are reloaded from storage on every resume, so changes made in other
                // screens, such as the notes list, show up.
                mReadApp.Model.loadBookmarks(null);
            }
            if (myAnimationManager != null) {
                // The page animator is resized to the current reading area before the widget is
                // reset and repainted, so the first frame uses the right size.
                Pair<Integer, Integer> readSize = getReadSize();
                myAnimationManager.setSize(readSize.first, readSize.second);
            }
            if (mReadApp.getViewWidget() != null) {
                mReadApp.getViewWidget().reset();
                mReadApp.getViewWidget().repaintForcely();
            }
            if (mReadApp.getCurrentView() != null) {
                // Page loads left pending while the screen was away are stopped, so the repaint
                // starts from the page now current.
                mReadApp.getCurrentView().stopPendingLoadPageData();
            }
        }
        menuController.resumeReading();
    }

    @Override
    public void onStop() {
        if (!isFinishing()) {
            // Popup windows are removed on a plain stop. When finishing, onDestroy removes them
            // instead.
            PopupPanel.removeAllWindows(mReadApp, this);
        }
        lifecycleState = 1;
        // The duration is reported before super.onStop, using resumeTimeMillis from the last
        // resume that followed a stop or a first start.
        reportReadDuration();
        super.onStop();
    }

    @Override
    protected boolean isNightMode() {
        return ReadStyle.isNight(ReadSettings.getReadStyle());
    }

    @Override
    protected boolean isScreenBrightnessAuto() {
        return ReadSettings.isUseSystemBrightness();
    }

    @Override
    public boolean onSearchRequested() {
        if (mReadApp == null) {
            return false;
        }
        final ZLApplication.PopupPanel activePopup = mReadApp.getActivePopup();
        mReadApp.hideActivePopup();
        final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        manager.setOnCancelListener(new SearchManager.OnCancelListener() {
            public void onCancel() {
                if (activePopup != null) {
                    mReadApp.showPopup(activePopup.getId());
                }
                manager.setOnCancelListener(null);
            }
        });
        // The stored search pattern is passed as the initial query, with the text selected.
        startSearch(mReadApp.TextSearchPatternOption.getValue(), true, null, false);
        return true;
    }

    /**
     * The popup is placed from the current selection bounds before it is shown, so it sits beside
     * the selected text.
     */
    public void showSelectionPopup() {
        if (mReadApp != null) {
            final ZLTextView view = mReadApp.getTextView();
            final SelectionPopup popup = (SelectionPopup) mReadApp.getPopupById("SelectionPopup");
            popup.move(view.getEditSelection(), view.getSelectionStartY(), view.getSelectionEndY());
            mReadApp.showPopup("SelectionPopup");
        }
    }

    public void hideSelectionPopup() {
        if (mReadApp != null) {
            final ZLApplication.PopupPanel activePopup = mReadApp.getActivePopup();
            if (activePopup != null && activePopup.getId() == "SelectionPopup") {
                mReadApp.hideActivePopup();
            }
        }
    }

    @Override
    public ZLAndroidWidget getZLWidget() {
        return zlWidget;
    }

    private DrawerLayout drawerLayout;
    private VolumeAndMarkView volumeView;
    private boolean drawerOpen;
    ShareHelper shareHelper;
    private TextView headerTipsView;
    private ImageView bookmarkIcon;
    private ZLAndroidWidget zlWidget;
    private ReadGuidePopup tipsDialog;

    @Override
    protected void initLayout() {
        setContentView(R.layout.read_main);
        rootView = (FrameLayout) findViewById(R.id.root_view);

        ReadPullScrollView scrollView = (ReadPullScrollView) findViewById(R.id.scroll_view);
        scrollView.setHeader(findViewById(R.id.header_view));
        scrollView.setOnTurnListener(this);
        headerTipsView = (TextView) findViewById(R.id.header_tips_view);
        zlWidget = (ZLAndroidWidget) findViewById(R.id.main_view);
        zlWidget.setParentContainer(scrollView);

        bannerContainer = (LinearLayout) findViewById(R.id.read_group_view);
        bookmarkIcon = (ImageView) findViewById(R.id.iv_book_mark);
        menuWidget = (ReadMenuWidget) findViewById(R.id.read_main_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.read_main_drawer_layout);
        // The drawer starts locked, so it cannot be swiped open before showVolumeDrawer has bound
        // its content.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(this);
    }

    private void requestGeneralizeIds() {
        // Only one ad request is made per activity. Once an id is stored, later calls do nothing.
        // Slots 1 and 3 are asked for, the same values that onGeneralizeLoaded maps to banner and inset.
        if (TextUtils.isEmpty(adRequestId)) {
            // The manager returns an id that adListener matches against. Results for any other
            // request id are ignored.
            adRequestId = GeneralizeManager.getInstance().requestGeneralize(new int[]{1, 3});
        }
    }

    /**
     * Shows the banner when the chapter is listed in chapterAdInfo and removes it otherwise. With
     * a null chapter it falls back to the chapter the plain-text reader is on. Nothing happens
     * until a banner ad has arrived, and an existing banner is kept rather than rebound.
     */
    private void updateBanner(Chapter chapter) {
        if (bannerAd != null) {
            if (chapter == null && mReadApp != null && mReadApp.Model != null
                    && mReadApp.Model.Book != null && mReadApp.Model.Book instanceof M17kPlainTxtBook) {
                M17kPlainTxtBook book = (M17kPlainTxtBook) mReadApp.Model.Book;
                if (book.getReader() != null) {
                    chapter = book.getReader().getReadingChapter();
                }
            }

            if (isAdChapter(chapter)) {
                if (bannerView == null) {
                    bannerView = new ReadGeneralizeBannerView(this);
                    // The banner is appended after the existing children of bannerContainer, so it
                    // sits below the page.
                    bannerContainer.addView(bannerView, bannerContainer.getChildCount(),
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    bannerView.bindAd(bannerAd, bannerListener);
                }
            } else {
                if (bannerView != null) {
                    removeBanner();
                }
            }
        }
    }

    public void refreshBannerTheme() {
        if (bannerView != null) {
            bannerView.setNightMode(ReadStyle.isNight(ReadSettings.getReadStyle()));
            bannerView.refreshBackground();
        }
    }

    private void removeBanner() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView = null;
        }
    }

    private void removeInsetView() {
        if (insetView != null) {
            rootView.removeView(insetView);
            insetView = null;
        }
    }

    /**
     * The inset is shown only on a chapter change into an ad chapter, while no inset is already up
     * and the menu is hidden. It is added over everything else in rootView. The last bindAd
     * argument is false for Migu book ids.
     */
    private void showInsetView(Chapter curChapter, Chapter newChapter) {
        if (insetAd != null && insetView == null && !menuWidget.isMenuShowing()
                && curChapter != null && newChapter != null && isAdChapter(newChapter) && shelfBook != null) {
            insetView = new ReadChapterInsetView(ReadActivity.this);
            insetView.setBookInfo(shelfBook.getName(), shelfBook.getAuthorName());
            insetView.setChapterInfo(curChapter.getName(), newChapter.getName());
            rootView.addView(insetView, rootView.getChildCount(),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            insetView.bindAd(insetAd, insetListener, !ShelfItemBook.isMiguBookId(shelfBook.getBookId()));
        }
    }

    public void setVolumeKeyScroll(boolean isVolumeKeyScroll) {
        // The key bindings belong to mReadApp, so nothing can be bound before it exists.
        if (mReadApp == null) {
            return;
        }
        if (isVolumeKeyScroll) {
            mReadApp.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
            mReadApp.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
        } else {
            // Binding to "none" takes the volume keys out of page turning, so they fall back to
            // other handling.
            mReadApp.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");
            mReadApp.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
        }
    }

    public void shareBook(ShelfItemBook shelfItemBook) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        // On completion each known share target maps to a page id reported under 2001, for example
        // WEIXIN gives "1-29". Event 2043 is reported on every completion, whatever the target or
        // status.
        shareHelper.shareBookWithListener(shelfItemBook, null, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int status, SocializeEntity socializeEntity) {
                String pageId = null;
                if (shareMedia == SHARE_MEDIA.QQ) {
                    pageId = "1-33";
                } else if (shareMedia == SHARE_MEDIA.QZONE) {
                    pageId = "1-31";
                } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    pageId = "1-30";
                } else if (shareMedia == SHARE_MEDIA.SINA) {
                    pageId = "1-32";
                } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                    pageId = "1-29";
                } else if (shareMedia == SHARE_MEDIA.SMS) {
                    pageId = "1-34";
                }
                if (pageId != null) {
                    ReportManager.report("2001",
                            pageId);
                }
                ReportManager.report("2043", "");
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            toggleMenu();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menuController.hasPopupShowing()) {
                menuController.dismissPopups();
                return true;
            }

            if (SpeechHelper.getInstance().isWorking()) {
                SpeechHelper.getInstance().stop();
                return true;
            }

            // When brightness tips are showing, back turns system brightness off again, and the
            // controller refreshes so the tips close.
            if (ReadSettings.shouldShowTips()) {
                ReadSettings.setUseSystemBrightness(false);
                menuController.onBrightnessChanged();
                return true;
            }

            if (insetView != null) {
                removeInsetView();
                return true;
            }

            if (volumeView != null && drawerLayout.isDrawerOpen(volumeView)) {
                drawerLayout.closeDrawer(volumeView);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        LogUtil.d("zhongp", "onPause>>>>>>>>>>>>>>>");
        ReadSettings.setPaused(true);
        menuController.pauseReading();
        ScreenTimeoutUtil.pause(this);
        super.onPause();

        // The pending ad request is cancelled and the listener dropped only when the activity is
        // finishing, so a plain pause keeps results coming for when the screen returns.
        if (isFinishing()) {
            if (!TextUtils.isEmpty(adRequestId)) {
                GeneralizeManager.getInstance().cancelRequest(adRequestId);
            }
            GeneralizeManager.getInstance().removeListener(adListener);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The page widget gets the key-up first, so keys it consumed, such as bound volume keys,
        // go no further.
        View mainView = findViewById(R.id.main_view);
        if (mainView != null && mainView.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private ReadGeneralizeBannerView bannerView;
    /**
     * Adds a bookmark at the current chapter, going by book type. Returns null when no book,
     * reader or chapter is there, or when a IxneRen page is showing tips instead of text.
     */
    private Bookmark addCurrentBookmark() {
        if (mReadApp.Model == null || mReadApp.Model.Book == null || mReadApp.Model.Book.File == null || mReadApp.Model.Book.File.getShelfBook() == null) {
            return null;
        } else {
            ShelfItemBook book = mReadApp.Model.Book.File.getShelfBook();
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                // This cast takes the IxneRen type to mean the model is always an
                // M17kPlainTxtBook.
                M17kPlainTxtBook fbook17K = (M17kPlainTxtBook) mReadApp.Model.Book;
                Chapter readingChapter;
                if (fbook17K.getReader() == null) {
                    return null;
                } else {
                    readingChapter = fbook17K.getReader().getReadingChapter();
                    if (!mReadApp.BookTextView.needPainTips(readingChapter) && readingChapter != null) {
                        return mReadApp.addBookmark(readingChapter.getId(), readingChapter.getName());
                    } else {
                        return null;
                    }
                }
            } else if (book.getBookType() == IBookbase.BookType.Type_Txt) {
                // Type_Txt is taken to mean an MTxtBook model. The bookmark is made only when a
                // reading chapter exists, using its id and name.
                MTxtBook fbookTxt = (MTxtBook) mReadApp.Model.Book;
                if (fbookTxt.getReader() == null || fbookTxt.getReader().getReadingChapter() == null) {
                    return null;
                } else {
                    return mReadApp.addBookmark(fbookTxt.getReader().getReadingChapter().getId(), fbookTxt.getReader().getReadingChapter().getName());
                }
            } else {
                // Other book types, such as EPUB, use the position-only overload.
                return mReadApp.addBookmark();
            }
        }
    }

    private void reportEvent(String pageId, String actionId, String eventId) {
        ReportManager.report(pageId, actionId, eventId);
    }

    public void toggleMenu() {
        // A showing popup is dismissed first. Only with none showing does this go on to the
        // controller's toggle.
        if (menuController.hasPopupShowing()) {
            menuController.dismissPopups();
            return;
        }
        menuController.toggleTts();
    }

    public ShelfItemBook getCurrentShelfBook() {
        if (mReadApp != null && mReadApp.Model != null && mReadApp.Model.Book != null && mReadApp.Model.Book.File != null && mReadApp.Model.Book.File.getShelfBook() != null) {
            ShelfItemBook book = mReadApp.Model.Book.File.getShelfBook();
            // Writes the current auto-buy flag into the shared shelf object on each call, so
            // callers see the latest value BookInfoHandler stored.
            book.setAutoBuyNextFlag(autoBuyNextFlag);
            return book;
        }
        return null;
    }

    public void openCatalog() {
        // The catalog needs a reading position: the current chapter for the two plain-text models,
        // or the current TOC node for EPUB. The model class is checked before the book type, so a
        // plain-text model of any book type takes the chapter path.
        if (mReadApp == null || mReadApp.Model == null || mReadApp.Model.Book == null
                || mReadApp.Model.Book.File == null || mReadApp.Model.Book.File.getShelfBook() == null) {
            return;
        }
        ShelfItemBook book = mReadApp.Model.Book.File.getShelfBook();
        if (mReadApp.Model.Book instanceof M17kPlainTxtBook) {
            M17kPlainTxtBook readBook = (M17kPlainTxtBook) mReadApp.Model.Book;
            if (readBook != null) {
                MTxtNovelReader reader = readBook.getReader();
                if (reader != null) {
                    showVolumeDrawer(book, reader.getReadingChapter());
                }
            }
        } else if (mReadApp.Model.Book instanceof MTxtBook) {

            MTxtBook readTxtBook = (MTxtBook) mReadApp.Model.Book;
            showVolumeDrawer(book, readTxtBook.getReader().getReadingChapter());
        } else if (book.getBookType() == IBookbase.BookType.Type_Epub) {
            FBView fbView = (FBView) ZLApplication.Instance().getCurrentView();
            showVolumeDrawer(book, fbView.getReadingTOCTree());
        }
    }

    private void showVolumeDrawer(ShelfItemBook book, Serializable readingChapter) {
        // On a first open the drawer view is found and bound to the book and position, then
        // opened. If it is already bound, it is only reopened. The drawer is unlocked either way,
        // and onDrawerClosed locks it again.
        hideStatusBar();
        if (volumeView == null && !drawerOpen) {
            volumeView = (VolumeAndMarkView) findViewById(R.id.lift_slide_view);
            volumeView.setBookData(book);
            volumeView.setReaderChapter(readingChapter);
            volumeView.setupViews(this);
            drawerLayout.openDrawer(volumeView);
        } else if (volumeView != null) {
            drawerLayout.openDrawer(volumeView);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void closeVolumeDrawer() {
        // drawerOpen is only set once the drawer has finished opening, so a close asked for during
        // the open animation is skipped.
        if (drawerLayout != null && volumeView != null && drawerOpen) {
            drawerLayout.closeDrawer(volumeView);
        }
    }

    public void closeBook() {
        if (mReadApp == null) {
            return;
        }
        if (mReadApp.Model != null && mReadApp.Model.Book != null && mReadApp.Model.Book.File != null && mReadApp.Model.Book.File.getShelfBook() != null) {
            // The chapter reader is destroyed before the window closes, whichever branch follows.
            if (mReadApp.Model.Book instanceof MTxtBook && ((MTxtBook) mReadApp.Model.Book).getReader() != null) {
                ((MTxtBook) mReadApp.Model.Book).getReader().destory();
            } else if (mReadApp.Model.Book instanceof M17kPlainTxtBook && ((M17kPlainTxtBook) mReadApp.Model.Book).getReader() != null) {
                ((M17kPlainTxtBook) mReadApp.Model.Book).getReader().destory();
            }
            final ShelfItemBook book = mReadApp.Model.Book.File.getShelfBook();
            Log.i("ReadActivity", "ShelfItemBook 总数 = " + book.getNewChapterCount() + " 百分比 = " + book.getReadPercent());
            // A book already on the shelf closes at once, and non-plain-text books then go to
            // IndexActivity. A book not on the shelf first asks about adding it, and the window
            // closes after either button.
            if (BookShelfManager.getInstance().isOnShelf(book)) {
                mReadApp.closeWindow();
                if (!(mReadApp.Model.Book instanceof M17kPlainTxtBook)) {
                    startActivity(IndexActivity.createIntent(getApplication()));
                }
            } else {
                showAddToShelfDialog(book, new Runnable() {
                    @Override
                    public void run() {
                        if (mReadApp != null) {
                            mReadApp.closeWindow();
                        }
                    }
                });
            }
            // The volume listener is dropped here as well as in onDestroy, so no volume updates
            // arrive while the add-to-shelf prompt is up.
            VolumeManager.get().removeListener(shelfListener);
        } else {
            mReadApp.closeWindow();
        }
    }

    public void showAddToShelfDialog(final ShelfItemBook book, final Runnable onFinish) {
        ConfirmDialog.newInstance(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onClick(ConfirmDialog.ConfirmDialogClickedBtn btn) {
                // RIGHT adds the book and then runs onFinish, LEFT only runs onFinish. Any other
                // outcome leaves the reader open.
                switch (btn) {
                    case RIGHT:
                        BookShelfManager.getInstance().addBook(book);
                        if (onFinish != null)
                            onFinish.run();
                        break;

                    case LEFT:
                        if (onFinish != null)
                            onFinish.run();
                        break;
                    default:
                        break;
                }
            }
        }, null, getString(R.string.cancel),
                getString(R.string.confirm),
                getString(R.string.txt_add2shelf_tips),
                ConfirmDialog.HopeBtn.RIGHT).show(this);
    }

    @Override
    public void onBackPressed() {
        closeBook();
    }

    /**
     * The bookmark is also passed as the start position. In fileFromIntent its tag then becomes
     * the chapter id, overriding the one set here.
     */
    public static Intent bookmarkIntent(Context context, ShelfItemBook bookBase, Bookmark bookmark) {
        Intent intent = new Intent(context, ReadActivity.class);
        IxnerenBookReadStartData ixnerenBookReadStartData = new IxnerenBookReadStartData();

        // Type_IxneRen uses ST_BOOKINTRODUCTION, which fileFromIntent handles in its plain-text
        // arm. Types not listed get no source type or chapter id.
        if (bookBase.getBookType() == IBookbase.BookType.Type_IxneRen) {
            ixnerenBookReadStartData.setChapterId(bookmark.getTag());
            ixnerenBookReadStartData.setChapterName(bookmark.getBookTitle());
            ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        } else if (bookBase.getBookType() == IBookbase.BookType.Type_Epub) {
            ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_LOCALFILE_EPUB);
        } else if (bookBase.getBookType() == IBookbase.BookType.Type_Txt) {
            ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT);
            ixnerenBookReadStartData.setChapterId(bookmark.getTag());
            ixnerenBookReadStartData.setChapterName(bookmark.getBookTitle());
        }
        ixnerenBookReadStartData.setStartPosition(bookmark);
        ixnerenBookReadStartData.setShelfBook(bookBase);
        intent.putExtra("StartReadDataKey", ixnerenBookReadStartData);
        // NEW_TASK lets a non-activity context start the reader. CLEAR_TOP drops screens above an
        // existing reader in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    public static Intent noteIntent(Context context, ShelfItemBook bookBase, BookReadNote note) {
        Intent intent = new Intent(context, ReadActivity.class);
        IxnerenBookReadStartData ixnerenBookReadStartData = new IxnerenBookReadStartData();

        // Always sent as ST_BOOKINTRODUCTION, so fileFromIntent builds a plain-text file whatever
        // the book type. The note's mark position then sets the chapter.
        ixnerenBookReadStartData.setChapterId(note.chapterId);
        ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        ixnerenBookReadStartData.setStartPosition(note.getMarkPosition());
        ixnerenBookReadStartData.setShelfBook(bookBase);
        intent.putExtra("StartReadDataKey", ixnerenBookReadStartData);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent bookIntent(Context context, ShelfItemBook bookBase) {
        Intent intent = new Intent(context, ReadActivity.class);
        IxnerenBookReadStartData ixnerenBookReadStartData = new IxnerenBookReadStartData();
        // The empty chapter id and no start position leave it to the reader to choose where the
        // book opens.
        if (bookBase.getBookType() == IBookbase.BookType.Type_IxneRen || bookBase.getBookType() == IBookbase.BookType.Type_Migu) {
            ixnerenBookReadStartData.setChapterId("");
            ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        } else if (bookBase.getBookType() == IBookbase.BookType.Type_Epub) {
            ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_LOCALFILE_EPUB);
        } else if (bookBase.getBookType() == IBookbase.BookType.Type_Txt) {
            ixnerenBookReadStartData.setChapterId("");
            ixnerenBookReadStartData.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT);
        }
        ixnerenBookReadStartData.setShelfBook(bookBase);
        intent.putExtra("StartReadDataKey", ixnerenBookReadStartData);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns null for book types not listed. An EPUB chapter is sent with the TXT directory
     * source, which fileFromIntent reads in its TXT arm.
     */
    public static Intent chapterIntent(Context context, ShelfItemBook bookBase, Chapter chapter) {
        Intent intent = null;
        if (bookBase.getBookType() == IBookbase.BookType.Type_IxneRen || bookBase.getBookType() == IBookbase.BookType.Type_Migu) {
            intent = new Intent(context, ReadActivity.class);
            IxnerenBookReadStartData data = new IxnerenBookReadStartData();
            // Concatenating with "" turns the chapter id into a string. ST_BOOKDIRECTORY with no
            // start position makes fileFromIntent start at (0,0,0) in that chapter.
            data.setChapterId(chapter.getId() + "");
            data.setChapterName(chapter.getName());
            data.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);
            data.setShelfBook(bookBase);
            intent.putExtra("StartReadDataKey", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (bookBase.getBookType() == IBookbase.BookType.Type_Txt) {
            intent = new Intent(context, ReadActivity.class);
            IxnerenBookReadStartData data = new IxnerenBookReadStartData();
            data.setChapterId(chapter.getId() + "");
            data.setChapterName(chapter.getName());
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY);
            data.setShelfBook(bookBase);
            intent.putExtra("StartReadDataKey", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (bookBase.getBookType() == IBookbase.BookType.Type_Epub) {
            intent = new Intent(context, ReadActivity.class);
            IxnerenBookReadStartData data = new IxnerenBookReadStartData();
            data.setChapterId(chapter.getId() + "");
            data.setChapterName(chapter.getName());
            data.setSourceType(SOURCE_TYPE.ST_LOCALFILE_TXT_DIRECTORY);
            data.setShelfBook(bookBase);
            intent.putExtra("StartReadDataKey", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public void openBookWithSource(ChapterContent content, String source) {
        // Speech is stopped before leaving the page. A content with no URL is given the source
        // string, and the navigator is called with mode 4.
        if (!isFinishing()) {
            if (SpeechHelper.getInstance().isWorking()) {
                SpeechHelper.getInstance().stop();
            }
            if (TextUtils.isEmpty(content.getUrl())) {
                content.setUrl(source);
            }
            IntentNavigator.openBookPayOrWeb(this, content, 4);
        }
    }

    private void updateBookmarkIcon() {
        // The icon tracks the current page: shown when it holds at least one bookmark, hidden when
        // the list is null or empty.
        List<Bookmark> list = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
        if (list == null || list.isEmpty()) {
            hideBookmarkIcon();
        } else {
            showBookmarkIcon();
        }
    }

    public void showBookmarkIcon() {
        bookmarkIcon.setVisibility(View.VISIBLE);
    }

    public void hideBookmarkIcon() {
        bookmarkIcon.setVisibility(View.GONE);
    }

    @Override
    public void onTurn() {
        if (mReadApp == null || mReadApp.Model == null) {
            return;
        }
        List<Bookmark> list = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();

        if (list != null && !list.isEmpty()) {
            for (Bookmark bookmark : list) {
                SQLiteBooksDatabase.Instance().deleteBookmark(bookmark);
            }
            List<Bookmark> bookmarks = mReadApp.Model.getAllBookmarks();
            if (bookmarks != null) {
                bookmarks.removeAll(list);
            }
            ToastUtil.show("书签删除成功");
        } else {
            List<Bookmark> bookmarks = mReadApp.Model.getAllBookmarks();
            Bookmark bookmark = addCurrentBookmark();
            if (bookmark != null) {
                bookmarks.add(bookmark);
            }
            reportEvent("2004", "4-37", "");
            ToastUtil.show("书签添加成功");
        }
        updateBookmarkIcon();
        getZLWidget().repaintForcely();
    }

    @Override
    public void finish() {
        super.finish();
        if (animateOpen) {
            overridePendingTransition(R.anim.common_anim_act_keep, R.anim.common_anim_act_keep);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("zhongp", "onDestroy>>>>>>>>>>>>>>>");
        // removeOnGlobalLayoutListener exists from Jelly Bean on. Older releases only have the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        if (tipsDialog != null){
            tipsDialog.dismiss();
        }
        if (menuController != null) {
            menuController.release();
            menuController = null;
        }

        // The handler is unregistered before the fields the messages use are cleared, so no late
        // MessageCenter message reaches a half-released activity.
        if (handler != null) {
            MessageCenter.unregister(handler);
            handler = null;
        }
        VolumeManager.get().removeListener(shelfListener);

        // The worker may still be mid-request. Quitting its looper drops any queued work, and
        // BookInfoHandler checks isFinishing after each network call.
        if (bookThread != null) {
            bookThread.stopWork();
            bookThread = null;
        }

        AdSdkManager.getInstance().release(this);
        if (chapterAdInfo != null) {
            chapterAdInfo.clear();
        }

        chapterAdInfo = null;
        layoutListener = null;
        shelfBook = null;
        if (menuWidget != null) {
            menuWidget.release();
            menuWidget = null;
        }

        if (shareHelper != null) {
            shareHelper.reset();
        }
        final ZLAndroidWidget androidWidget = getZLWidget();
        if (androidWidget != null) {
            androidWidget.destroy();
        }
        ((PopupPanel) mReadApp.getPopupById("SelectionPopup")).setPanelInfo(null, null);
        PopupPanel.removeAllWindows(mReadApp, this);

        if (drawerLayout != null && volumeView != null) {
            volumeView.releaseViews();
            volumeView.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onScrollStart() {
        FBView fbView = (FBView) ZLApplication.Instance().getCurrentView();
        fbView.setForceHideBookMark(true);
        getZLWidget().repaintForcely();
        updateBookmarkIcon();
        updateHeaderTip(false);
    }

    @Override
    public void onScrollEnd() {
        // When the pull ends the page draws its own bookmark mark again, so the overlay icon is
        // hidden.
        FBView fbView = (FBView) ZLApplication.Instance().getCurrentView();
        fbView.setForceHideBookMark(false);
        getZLWidget().repaintForcely();
        hideBookmarkIcon();
    }

    /**
     * The text depends on whether the current page has bookmarks and on whether the pull has
     * reached its limit. The left arrow points up once released is true.
     */
    private void updateHeaderTip(boolean released) {
        List<Bookmark> list = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();

        if (list != null && !list.isEmpty()) {
            if (released) {
                headerTipsView.setText("释放删除书签");
            } else {
                headerTipsView.setText("下拉删除书签");
            }
        } else {
            if (released) {
                headerTipsView.setText("释放添加书签");
            } else {
                headerTipsView.setText("下拉添加书签");
            }
        }

        Drawable indicator = getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark_tip);
        // setCompoundDrawables uses each drawable's bounds as given, so both are sized to their
        // intrinsic size first.
        indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
        Drawable comDrawable;
        if (released) {
            comDrawable = getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark_up);
        } else {
            comDrawable = getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark_down);
        }

        comDrawable.setBounds(0, 0, comDrawable.getIntrinsicWidth(), comDrawable.getIntrinsicHeight());
        headerTipsView.setCompoundDrawables(comDrawable, null, indicator, null);
        hideBookmarkIcon();
    }

    @Override
    public void onMoved2Max() {
        updateHeaderTip(true);
    }

    public ShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        return shareHelper;
    }

    public void showNoteDialog(BookReadNote note) {
        // The status bar is shown while the note editor is up and hidden again when it is
        // dismissed.
        if (!isFinishing()) {
            showStatusBar();
            ReadNoteEditDialog.newInstance(note, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideStatusBar();
                }
            }).show(this);

        }
    }

    public void openMyNotes(BookReadNote note) {
        if (mReadApp.Model == null || mReadApp.Model.Book == null || mReadApp.Model.Book.File == null || mReadApp.Model.Book.File.getShelfBook() == null) {
            return;
        }
        showStatusBar();
        ShelfItemBook shelfItemBook = mReadApp.Model.Book.File.getShelfBook();
        startActivity(MyReadNotesActivity.createIntent(getApplicationContext(), shelfItemBook));
    }


    public void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN shows the status bar, and hideStatusBar sets the flag again.
        // The window attributes are written back for either change to apply.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    public void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private void showGuideIfNeeded() {
        // The guide flag is stored in the user info and updated by message code 4205. The popup is
        // made once and reused.
        if (GlobalApp.getInstance().getUserInfo().isGuideEnabled()) {
            if (tipsDialog == null) {
                tipsDialog = new ReadGuidePopup(this);
            }
            tipsDialog.show();
        }
    }

    @Override
    protected boolean allowNightMode() {
        return false;
    }

    /**
     * Runs on every global layout pass and after banner and configuration changes. The widget is
     * reset and repainted only when the animator reports a size change, so an unchanged size costs
     * no repaint.
     */
    private void refreshReadSize() {
        if (myAnimationManager != null) {
            Pair<Integer, Integer> readSize = getReadSize();
            if (myAnimationManager.setSize(readSize.first, readSize.second)) {
                if (mReadApp != null && mReadApp.getViewWidget() != null) {
                    mReadApp.getViewWidget().reset();
                    mReadApp.getViewWidget().repaintForcely();
                }
            }
            if (bannerView != null) {
                bannerView.setNightMode(ReadStyle.isNight(ReadSettings.getReadStyle()));
            }
        }
    }

    @Override
    protected Pair<Integer, Integer> getReadSize() {
        int height = GlobalApp.getInstance().getScreenHeight();
        if (bannerView != null) {
            bannerView.measure(0, 0);
            height -= bannerView.getMeasuredHeight();
        }
        return Pair.create(GlobalApp.getInstance().getScreenWidth(), height);
    }

    private ReadChapterInsetView insetView;
    private LinearLayout bannerContainer;
    private FrameLayout rootView;
    private TtsController menuController;
    private ReadMenuWidget menuWidget;

    private LogItem reportItem;
    private ShelfItemBook shelfBook;
    /**
     * Lists the chapters that carry ads. It is filled by BookInfoHandler from the server for
     * Type_IxneRen books, or by shelfListener for Type_Migu books when logged out.
     */
    private ChapterAdInfo chapterAdInfo;
    /**
     * Set by BookInfoHandler from the opened book. It is used in duration reports and to decide
     * the banner close button.
     */
    private String bookId;
    /**
     * Empty until the first ad request. It blocks repeat requests and lets onPause cancel the
     * pending one.
     */
    private String adRequestId;
    /**
     * Set in onCreate and cleared by message code 4309. While false, insetListener reports ads as
     * disabled.
     */
    private boolean initialized;
    private AdBean bannerAd;
    private AdBean insetAd;
    private Handler handler = null;

    private boolean isAdChapter(Chapter curChapter) {
        // A chapter counts as an ad chapter only when ad info exists and lists it. Before the info
        // arrives, no chapter does.
        return chapterAdInfo != null && chapterAdInfo.contains(curChapter);
    }

    private GeneralizeManager.GeneralizeListener adListener = new GeneralizeManager.GeneralizeListener() {
        @Override
        public void onGeneralizeLoaded(String requestId, int from, List<AdBean> ads) {
            // Results for other requests or with no ads are ignored. Slot 1 supplies the banner
            // and slot 3 the inset, and only the first ad in each list is kept. The banner is
            // shown at once if the current chapter qualifies, while the inset waits for a chapter
            // change.
            if (!TextUtils.isEmpty(requestId)
                    && requestId.equals(adRequestId)
                    && ads != null && !ads.isEmpty()) {
                if (from == 1) {
                    bannerAd = ads.get(0);
                    updateBanner(null);
                } else if (from == 3) {
                    insetAd = ads.get(0);
                }
            }
        }

        @Override
        public void onRankBooksLoaded(List<RankBookInfo> rankBookInfos) {
        }

        @Override
        public void onImageCached(String url) {

        }
    };

    private GeneralizeExposureListener bannerListener = new GeneralizeExposureListener() {
        @Override
        public boolean isAdEnabled() {
            return true;
        }

        @Override
        public void onAdShown(String requestId, boolean success, int requestType) {
            // Once the banner is laid out its height is known, so the page size is recomputed. The
            // close button is hidden when the book id is a Migu id.
            refreshReadSize();
            if (bannerView != null) {
                bannerView.setShowCloseButton(!ShelfItemBook.isMiguBookId(bookId));
            }
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdExposed() {

        }

        @Override
        public void onAdFailed(int status) {

        }

        @Override
        public void onAdHidden() {

        }
    };

    private GeneralizeExposureListener insetListener = new GeneralizeExposureListener() {
        @Override
        public boolean isAdEnabled() {
            // The inset counts as enabled only while it is on screen and ads have not been
            // switched off by message code 4309.
            return initialized && insetView != null;
        }

        @Override
        public void onAdShown(String requestId, boolean success, int requestType) {
            // When the inset appears, speech is stopped, brightness tips are closed and the volume
            // keys are unbound, so key presses do not turn pages under the overlay.
            onInsetAdDismissed();
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdExposed() {

        }

        @Override
        public void onAdFailed(int status) {

        }

        @Override
        public void onAdHidden() {
            // When the inset is hidden the volume-key binding goes back to the saved setting and
            // the overlay is removed.
            restoreVolumeKeys();
            removeInsetView();
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refreshReadSize();
        }
    };

    private void onInsetAdDismissed() {
        if (SpeechHelper.getInstance().isWorking()) {
            SpeechHelper.getInstance().stop();
        }

        if (ReadSettings.shouldShowTips()) {
            ReadSettings.setUseSystemBrightness(false);
            menuController.onBrightnessChanged();
        }

        // The keys are unbound only when page turning by volume key is on, because otherwise they
        // are already bound to "none".
        if (ReadSettings.isVolumeKeyTurnPage()) {
            setVolumeKeyScroll(false);
        }
    }

    private void restoreVolumeKeys() {
        setVolumeKeyScroll(ReadSettings.isVolumeKeyTurnPage());
    }

    private void removeAdViews() {
        removeBanner();
        removeInsetView();
    }

    private VolumeManager.VolumeChangeListener shelfListener = new VolumeManager.VolumeChangeListener() {
        // The bookId parameter hides the field of the same name. bookLoaded follows the state of
        // notifications for the open book only, but the ad and banner steps run for any
        // notification while a Type_IxneRen or Type_Migu book is open.
        @Override
        public void notifyChanged(String bookId, List<Volume> volumeList, boolean fromCache, int state) {
            if (mReadApp == null || mReadApp.Model == null || mReadApp.Model.Book == null ||
                    mReadApp.Model.Book.File == null || mReadApp.Model.Book.File.getShelfBook() == null) {
                return;
            }
            final ShelfItemBook target = mReadApp.Model.Book.File.getShelfBook();
            if (target != null && !TextUtils.isEmpty(target.getBookId()) && target.getBookId().equals(bookId)) {
                bookLoaded = state == 1;
            }
            if (target != null && (target.getBookType() == IBookbase.BookType.Type_IxneRen || target.getBookType() == IBookbase.BookType.Type_Migu)) {
                // For a Type_Migu book read while logged out, ad info with action "2" is built
                // once, from the first 20 chapters across volumes in order. For example, volumes
                // of 12 and 15 chapters give all 12, then 8 from the second. A volume with no
                // chapters ends the scan.
                if (target.getBookType() == IBookbase.BookType.Type_Migu && !AppSession.getInstance().isLoggedIn()) {
                    if (chapterAdInfo == null) {
                        chapterAdInfo = new ChapterAdInfo();
                        chapterAdInfo.setAction("2");
                    }
                    if (chapterAdInfo.getChapterCount() == 0 && volumeList != null && !volumeList.isEmpty()) {
                        for (Volume volume : volumeList) {
                            if (chapterAdInfo.getChapterCount() >= 20
                                    || volume.getChapters() == null || volume.getChapters().isEmpty()) {
                                break;
                            }
                            for (Chapter chapter : volume.getChapters()) {
                                if (chapterAdInfo.getChapterCount() < 20) {
                                    chapterAdInfo.addChapter(chapter);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                updateBanner(null);
            }
        }

        @Override
        public void notifyFail(String bookId) {

        }
    };

    /**
     * Holds the activity through a SoftReference and drops messages once it is gone. The current
     * view is cast to FBView for every message before the switch.
     */
    static class ReadMessageHandler extends Handler {
        private SoftReference<ReadActivity> activityRef;

        public ReadMessageHandler(ReadActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new SoftReference<ReadActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ReadActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                return;
            }
            final FBView view = (FBView) activity.mReadApp.getCurrentView();
            switch (msg.what) {
                case 4110:
                    // For code 4110, arg1 1 carries an old and new chapter pair: the inset may
                    // show and the banner follows the new chapter. arg1 -1 updates the banner for
                    // the pair's first chapter. arg1 0 removes both ad views.
                    if (msg.arg1 == 1) {
                        @SuppressWarnings("unchecked")
                        final Pair<Chapter, Chapter> pair = (Pair<Chapter, Chapter>) msg.obj;
                        activity.showInsetView(pair.first, pair.second);
                        activity.updateBanner(pair.second);
                    } else if (msg.arg1 == -1) {
                        @SuppressWarnings("unchecked")
                        final Pair<Chapter, Object> pair = (Pair<Chapter, Object>) msg.obj;
                        activity.updateBanner(pair.first);
                    } else if (msg.arg1 == 0) {
                        activity.removeAdViews();
                    }
                    break;
                case 4205:
                    GlobalApp.getInstance().getUserInfo().setGuideEnabled((Boolean) msg.obj);
                    break;

                case 4212:
                    view.doAddNewNote((BookReadNote) msg.obj);
                    break;
                case 4214:
                    try {
                        view.doUpdateNewNote((BookReadNote) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4213: {
                    final BookReadNote note = (BookReadNote) msg.obj;
                    LogUtil.info("ReadNote", "删除笔记:" + ((BookReadNote) msg.obj).bookContent + " " + note.note_Id);
                    // The note is removed from the model's list before the view drops its mark, so
                    // the repaint no longer finds it.
                    activity.mReadApp.Model.getAllNotes().remove(msg.obj);
                    view.doDeleteNewNote((BookReadNote) msg.obj);
                    break;
                }
                case 4309:
                    // Code 4309 turns ads off for the rest of this activity. Both views are
                    // removed, and the inset reports itself disabled from then on.
                    activity.initialized = false;
                    activity.removeAdViews();
                    break;
            }
        }
    }

    private void reportReadDuration() {
        // Whole seconds since the last foreground start. For example, a resume at 1,000,000 ms and
        // a stop at 1,125,400 ms report 125. Stretches under one second give 0 and are not
        // reported. One LogItem is reused across reports.
        Long duration = (System.currentTimeMillis() - resumeTimeMillis) / 1000;
        if (reportItem == null) {
            reportItem = new LogItem();
        }
        if (duration != null && duration > 0) {
            reportItem.setPft("2029");
            reportItem.setMsg(duration.toString());
            reportItem.setDid(bookId);
            ReportManager.reportLogItem(reportItem);
        }
    }

    /**
     * Turns an EPUB table of contents into a single Volume named after the book, holding the leaf
     * entries in depth-first order. For a root with children A(A1, A2) and B, the leaves are A1,
     * A2, B. A root with no children is itself the only leaf.
     */
    public static class TocVolumeBuilder {
        private List<TOCTree> tocLeaves = new ArrayList<TOCTree>();
        private ZLTree<?> tocRoot;
        private ShelfItemBook book;

        public TocVolumeBuilder(TOCTree tocTree, ShelfItemBook book) {
            this.tocRoot = tocTree;
            tocLeaves = new ArrayList<TOCTree>();
            this.book = book;
            collectTocLeaves(tocRoot);
        }

        private void collectTocLeaves(ZLTree<?> tocTree) {
            // Only leaves are collected. Inner nodes act just as grouping and never appear in the
            // list.
            if (tocTree.hasChildren()) {
                for (Iterator<?> iterator = tocTree.subtrees().iterator(); iterator.hasNext(); ) {
                    collectTocLeaves((ZLTree<?>) iterator.next());
                }
            } else {
                tocLeaves.add((TOCTree) tocTree);
            }

        }

        public List<Volume> buildVolumes() {
            final List<Volume> volumes = new ArrayList<Volume>();
            final Volume volume = new Volume();
            volume.setVn(book.getName());
            volume.setTreeList(tocLeaves);
            volumes.add(volume);
            return volumes;
        }

        public List<TOCTree> getTocLeaves() {
            return tocLeaves;
        }

        public boolean belongsTo(ShelfItemBook other) {
            return this.book.equals(other);
        }

        /**
         * Reuses the same leaf list, so a list handed out earlier by getTocLeaves changes to the
         * new book's leaves.
         */
        public void reset(TOCTree tocTree, ShelfItemBook book) {
            this.tocRoot = tocTree;
            tocLeaves.clear();
            this.book = book;
            collectTocLeaves(tocRoot);
        }
    }


    /**
     * The deletion runs on the AsyncTask worker thread. Cancelling the loading dialog only sets
     * the flag, which stops the repaint and toast. The bookmarks are still deleted.
     */
    public class DeleteBookmarkTask extends AsyncTask<String, Void, Boolean> {
        private boolean cancelled = false;

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteCurrentPageBookmarks(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDeleteFinished(result);
        }

        protected Boolean deleteCurrentPageBookmarks(String... params) {
            List<Bookmark> list = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();

            for (Bookmark bookmark : list) {
                SQLiteBooksDatabase.Instance().deleteBookmark(bookmark);
            }
            List<Bookmark> bookmarks = mReadApp.Model.getAllBookmarks();
            if (bookmarks != null) {
                bookmarks.removeAll(list);
            }
            // Always true, so the failure toast in onDeleteFinished is never chosen from this
            // path.
            return Boolean.valueOf(true);
        }

        protected void onDeleteFinished(Boolean success) {
            dismissLoading();
            if (!cancelled) {
                getZLWidget().repaintForcely();
                ToastUtil.show(success ? "书签删除成功！" : "删除失败！");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("正在删除书签...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
        }
    }

    /**
     * Adds a bookmark at the current chapter off the main thread. The result is true only when
     * addCurrentBookmark returned one. As with deletion, a cancel only silences the result.
     */
    public class AddBookmarkTask extends AsyncTask<String, Void, Boolean> {
        private boolean cancelled = false;

        @Override
        protected Boolean doInBackground(String... params) {
            return addCurrentPageBookmark(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAddFinished(result);
        }

        protected Boolean addCurrentPageBookmark(String... params) {
            List<Bookmark> bookmarks = mReadApp.Model.getAllBookmarks();
            Bookmark bookmark = addCurrentBookmark();
            Boolean success = false;
            if (bookmark != null) {
                bookmarks.add(bookmark);
                success = true;
            }
            return success;
        }

        protected void onAddFinished(Boolean success) {
            dismissLoading();
            if (!cancelled) {
                getZLWidget().repaintForcely();
                ToastUtil.show(success ? "书签添加成功！" : "添加失败！");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("正在添加书签...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
        }
    }

    /**
     * Runs on the worker thread's looper, so the ReaderApi network calls here stay off the main
     * thread. Message 1 with a book stores its id and auto-buy flag. For Type_IxneRen it fetches
     * the flag and ad info from the server, then adds a purchased book missing from the shelf.
     * Afterwards the worker quits itself.
     */
    static class BookInfoHandler extends Handler {
        private SoftReference<ReadActivity> activityRef;
        public BookInfoHandler(Looper looper, ReadActivity activity) {
            super(looper);
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    ShelfItemBook shelfItemBook = (ShelfItemBook) msg.obj;
                    if (shelfItemBook != null) {
                        activity.bookId = shelfItemBook.getBookId();
                        ShelfItemBook cacheItemBook = BookShelfManager.getInstance().findBook(activity.bookId);
                        if (cacheItemBook != null) {
                            // The cached shelf value is a fallback. For Type_IxneRen books the
                            // server value below replaces it when the call succeeds.
                            activity.autoBuyNextFlag = cacheItemBook.getAutoBuyNextFlag();
                        }
                        if (shelfItemBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
                            try {
                                int flag = ReaderApi.getAutobuyOption(activity.bookId);
                                activity.autoBuyNextFlag = flag;
                                // A finishing activity ends the work here without stopping the
                                // thread. onDestroy quits it instead.
                                if (activity.isFinishing()) {
                                    return;
                                }
                            } catch (ErrorMsgException e) {
                                e.printStackTrace();
                            }
                            try {
                                activity.chapterAdInfo = ReaderApi.getChapterAdInfo(activity.bookId);
                                if (activity.isFinishing()) {
                                    return;
                                }
                                // The ad request has to be made on the main thread, so it is
                                // posted through the activity's main-looper handler. It is skipped
                                // when that handler is already gone.
                                if (activity.chapterAdInfo != null && !activity.chapterAdInfo.isNoAds() && activity.handler != null) {
                                    final ReadActivity readActivity = activity;
                                    activity.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            readActivity.requestGeneralizeIds();
                                        }
                                    });
                                }
                            } catch (ErrorMsgException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        try {
                            // A purchased IxneRen book that is not on the shelf is added to it,
                            // with a read date of now.
                            if (BookShelfManager.getInstance().findBook(activity.bookId) == null && shelfItemBook.getBookType() == IBookbase.BookType.Type_IxneRen && ReaderApi.isBookPurchased(activity.bookId)) {
                                // The read date is stamped with now before the book is added. The
                                // second lookup repeats the check just before adding.
                                shelfItemBook.setLastReadDate(System.currentTimeMillis());
                                if (BookShelfManager.getInstance().findBook(shelfItemBook.getBookId()) == null) {
                                    BookShelfManager.getInstance().addBook(shelfItemBook);
                                }
                            }
                            // Leaving the switch through break reaches stopBookThread. A null book
                            // returns early and leaves the thread running until onDestroy.
                            break;
                        } catch (ErrorMsgException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    return;
                default:
                    break;
            }
            activity.stopBookThread();
        }
    }

    /**
     * A one-shot HandlerThread that carries a single book-info request. It is made per open book
     * by fileFromIntent and quit after the request or in onDestroy.
     */
    private class BookWorkThread extends HandlerThread {
        private Handler workHandler;

        public BookWorkThread() {
            super("back_util_thread");
        }

        private void startWork(ShelfItemBook shelfItemBook) {
            // getLooper waits until the started thread has made its looper. It gives null only if
            // the thread is no longer alive, and then no work is sent.
            start();

            final Looper looper = getLooper();
            if (looper != null) {
                workHandler = new BookInfoHandler(looper, ReadActivity.this);
            }

            if (workHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = shelfItemBook;
                workHandler.sendMessage(msg);
            }
        }

        /**
         * Quit is skipped when startWork never made a handler. On success it also clears the
         * activity's bookThread field, so stopBookThread does nothing afterwards.
         */
        public void stopWork() {
            if (workHandler != null) {
                try {
                    this.quit();
                    bookThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
