/*
 * Builds and runs the ongoing status-bar notification for text-to-speech reading. It sets the old
 * Notification fields directly and uses a custom RemoteViews layout with title, chapter, a play or
 * pause button and a quit button. Its buttons send broadcasts that an inner receiver turns into
 * SpeechHelper stop, pause or resume calls. A tap on the notification opens ReadActivity with
 * ACTION_VIEW. show() posts the notification and registers the receiver once, and dismiss()
 * cancels it and unregisters. updateContent, onSpeechStarted and onSpeechPaused redraw the button
 * from SpeechHelper's playing state and re-post under the same id.
 */
package com.ixneren.reader.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.tts.jar.SpeechHelper;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

/**
 * TTS朗读的通知
 *
 */
@SuppressWarnings("deprecation")
public class TtsReadNotification extends Notification {
    private static final String TAG = TtsReadNotification.class.getSimpleName();

    /**
     * Action strings are prefixed with the package name, so broadcasts from other apps'
     * notifications do not match.
     */
    private static final String ACTION_STOP = GlobalApp.getInstance().getPackageName() + ".tts.ACTON_STOP";
    private static final String ACTION_OPT = GlobalApp.getInstance().getPackageName() + ".tts.ACTION_OPT";
    public static final String ACTION_VIEW = GlobalApp.getInstance().getPackageName() + ".tts.ACTION_VIEW";

    private Context context;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private ActionReceiver receiver;
    private boolean receiverRegistered = false;
    private IntentFilter intentFilter;

    private ShelfItemBook currentBook;

    public TtsReadNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.wgt_tts_read_notifaction_layout);
        remoteViews.setImageViewResource(R.id.wgt_tts_notifi_opt_view, R.drawable.icon_tts_notifi_pause);

        contentView = remoteViews;

        icon = R.drawable.logo;
        when = System.currentTimeMillis();
        // FLAG_ONGOING_EVENT keeps the notification from being cleared by swipe or "clear all"; it
        // goes away only through dismiss().
        flags = FLAG_ONGOING_EVENT;
        tickerText = "";

        receiver = new ActionReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STOP);
        intentFilter.addAction(ACTION_OPT);
        //关闭事件
        Intent stopIntent = new Intent(ACTION_STOP);
        remoteViews.setOnClickPendingIntent(R.id.wgt_tts_notifi_quit_view,
                PendingIntent.getBroadcast(this.context, 0, stopIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
        //播放暂停事件
        Intent optIntent = new Intent(ACTION_OPT);
        remoteViews.setOnClickPendingIntent(R.id.wgt_tts_notifi_opt_view,
                PendingIntent.getBroadcast(this.context, 1, optIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        Intent viewIntent = new Intent(this.context, ReadActivity.class);
        viewIntent.setAction(ACTION_VIEW);
        contentIntent = PendingIntent.getActivity(this.context, 2, viewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void show() {
        // The string resource id serves as the notification id. Every notify and the cancel in
        // dismiss use it, so updates replace this one notification.
        notificationManager.notify(R.string.plugin_tts, this);
        // The flag prevents registering the same receiver twice when show() is called repeatedly.
        if (!receiverRegistered) {
            context.registerReceiver(receiver, intentFilter);
        }
        receiverRegistered = true;
    }

    public void updateContent(ShelfItemBook book, String chapter) {
        currentBook = book;
        //书名
        remoteViews.setTextViewText(R.id.wgt_tts_notifi_title_view, book != null && !TextUtils.isEmpty(book.getName()) ? book.getName() :
                (context.getString(R.string.app_name) + "语音朗读"));
        //通知栏当前播放章节名
        remoteViews.setTextViewText(R.id.wgt_tts_notifi_chapter_view, TextUtils.isEmpty(chapter) ?
                (context.getString(R.string.app_name) + "语音朗读") : chapter);
        updatePlayButton();
    }

    public void onSpeechStarted() {
        updatePlayButton();
    }

    public void onSpeechPaused() {
        updatePlayButton();
    }

    /**
     * RemoteViews changes appear only after a new notify, so this re-posts the notification.
     * Called before show(), it already makes the notification visible.
     */
    private void updatePlayButton() {
        if (SpeechHelper.getInstance().isPlaying()) {//正在播放显示暂停按钮
            remoteViews.setImageViewResource(R.id.wgt_tts_notifi_opt_view, R.drawable.icon_tts_notifi_pause);
        } else {//暂停显示播放按钮
            remoteViews.setImageViewResource(R.id.wgt_tts_notifi_opt_view, R.drawable.icon_tts_notifi_play);
        }
        notificationManager.notify(R.string.plugin_tts, TtsReadNotification.this);
    }

    public void dismiss() {
        notificationManager.cancel(R.string.plugin_tts);
        // unregisterReceiver throws if the receiver is not registered, for example when dismiss()
        // runs without show() or twice. The exception is caught so the flag is still reset.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiverRegistered = false;
    }

    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "action: " + action);
            if (ACTION_STOP.equals(action)) {//停止事件
                reportLog("2008", "4-7");
                SpeechHelper.getInstance().stop();
            } else if (ACTION_OPT.equals(action)) {//继续、暂停事件
                // Only stop and pause are reported; resume sends no log.
                if (SpeechHelper.getInstance().isPlaying()) {
                    reportLog("2008", "4-6");
                    SpeechHelper.getInstance().pause();
                } else {
                    SpeechHelper.getInstance().resume();
                }
            }
        }

    }

    /**
     * The book id is attached only for books of type Type_IxneRen.
     */
    private void reportLog(String eventId, String pageId) {
        LogItem logItem = new LogItem(eventId, pageId);
        if (currentBook != null && currentBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
            logItem.setDid(currentBook.getBookId());
        }
        ReportManager.reportLogItem(logItem);
    }

}
