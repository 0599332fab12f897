package com.ixneren.reader.ui.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.util.ShelfStatHelper;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.List;

/**
 * Checks the shelf for news every few hours while it runs. When books got new chapters the shelf
 * is told (4210) and so is the home screen, which shows the notice: 4227 with the first book's
 * name and the number of books.
 */
public class BookUpdateService extends Service {
    /**
     * 3 hours = 10,800,000 ms.
     */
    private static final long PERIOD = 3 * 60 * 60 * 1000L;

    private HandlerThread thread;
    private Handler handler;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Runs on the service's own thread, not the main thread.
            List<ShelfItemBook> updated = ShelfStatHelper.sync();
            if (updated != null && !updated.isEmpty()) {
                MessageCenter.sendMessage(Message.obtain(null, 4210));
                // arg1 is the number of updated books and obj is the first one's name, e.g. arg1 =
                // 3 for three books.
                Message notice = Message.obtain(null, 4227, updated.size(), 0, updated.get(0).getName());
                MessageCenter.sendMessage(notice);
            }
            // The next check is scheduled even when the sync returns nothing.
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("book-update");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts run one check now and keep only one periodic chain.
        handler.removeCallbacks(check);
        handler.post(check);
        // The service is restarted after being killed. The intent, which may then be null, is not
        // read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending checks are dropped before the thread stops.
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
