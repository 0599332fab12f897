/*
 * Starts or stops the shelf-update service, arms a one-shot alarm that broadcasts to a
 * caller-chosen receiver a day later, and posts a notification about updated books that opens the
 * index screen. The methods share no state. The alarm fires only once, so a caller that wants a
 * daily cycle must call scheduleDailyUpdate again after each broadcast.
 */
package com.ixneren.reader.ui.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.widget.BookUpdateService;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

public class BookUpdateHelper {
    /**
     * 启动定时更新书架数据
     */
    public static void startUpdateService(Context context) {
        // Any exception from startService is swallowed, so callers get no signal when the service
        // fails to start.
        try {
            Intent updateServiceIntent = new Intent(context, BookUpdateService.class);
            context.startService(updateServiceIntent);
        } catch (Exception e) {
            // 启动失败时忽略
        }
    }

    /**
     * 停止定时更新书架数据
     *
     * @param context
     */
    public static void stopUpdateService(Context context) {
        Intent updateServiceIntent = new Intent(context, BookUpdateService.class);
        context.stopService(updateServiceIntent);
    }


    /**
     * 一天后触发书架更新
     *
     * @param context
     */
    public static void scheduleDailyUpdate(Context context, Class<?> receiverClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, receiverClass);
        intent.setAction("com.timer.service.BookUpdateService.action");
        // The PendingIntent is matched on receiver class and action with request code 0, so
        // scheduling again replaces the pending alarm instead of adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, which still fits in an int.
        int milliseconds = 1000 * 60 * 60 * 24;//1天

        // From KitKat on, plain set may be deferred so alarms can be batched, so setExact keeps
        // the trigger at the full day. The elapsed-realtime wakeup clock ignores wall-clock
        // changes and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + milliseconds, operation);

        } else {

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP
                    , SystemClock.elapsedRealtime() + milliseconds, operation);
        }

    }

    public static void showUpdateNotification(Context context, String title, String bookName, int bookNum) {
        LogUtil.info("BookUpdateNotifyUtils", "sendDefaultNotice: 收到同步通知 ");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);


        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(context, IndexActivity.class);
        notifyIntent.putExtra("notify_key", "notify");
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id R.string.app_name makes each call replace the previous notification. For
        // bookName "name" and bookNum 3, the text reads 《name》等3 followed by the tip string.
        notificationManager.notify(R.string.app_name, builder.setContentTitle(title)
                .setContentText("《" + bookName + "》" + "等" + bookNum + context.getResources().getString(R.string.txt_book_update_tip)).setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo).setAutoCancel(true).build());
    }

}
