package com.ixneren.reader.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.webserver.CopyUtil;
import com.cysanor.common.AppPaths;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WifiTranslateBookActivity extends AnalyticsSupportedActivity implements fi.iki.elonen.b.a {
    private WifiHandler handler;
    private BookShelfManager bookShelfManager;
    private fi.iki.elonen.b httpServer;
    /**
     * Used both to build the httpServer object and to show the address text, so the two always
     * agree.
     */
    private int port = 8668;
    private TextView hostAddressText;
    private TextView tipText;
    private ImageView wifiIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before registering it and before the thread below posts to it.
        handler = new WifiHandler(this);
        bookShelfManager = BookShelfManager.getInstance();
        MessageCenter.register(handler);
        this.setContentView(R.layout.rv3_wifi_translate_book_act);
        setTitle(R.string.wifi_translate_book);
        hostAddressText = (TextView) findViewById(R.id.txt_host_addr);
        tipText = (TextView) findViewById(R.id.txt_tip);
        wifiIcon = (ImageView) findViewById(R.id.iv_wifi);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CopyUtil copyUtil = new CopyUtil(getApplicationContext());
                try {
                    // A failed copy only prints the trace; the address is still shown afterwards.
                    copyUtil.copyAssets("wifi", AppPaths.rootPath + "/wifi");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The handler uses the main looper, so this block touches views on the UI thread.
                // isFinishing skips it if the screen is already closing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            WifiManager wifiManager = (WifiManager) WifiTranslateBookActivity.this.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            int ip = wifiInfo.getIpAddress();
                            // getIpAddress packs the first octet into the low byte, so 0x0101A8C0
                            // prints as 192.168.1.1.
                            String ipStr = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
                            hostAddressText.setText("http://" + ipStr + ":" + port);
                            hostAddressText.setVisibility(View.VISIBLE);
                            // Requires the ImageView's drawable to be an AnimationDrawable; any
                            // other drawable makes the cast throw.
                            AnimationDrawable animationDrawable = (AnimationDrawable) wifiIcon.getDrawable();
                            animationDrawable.start();
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The wifi folder comes first in the list and the uploaded subfolder second.
            List<File> roots = new ArrayList<File>();
            roots.add(new File(AppPaths.rootPath + "/wifi"));
            File uploaded = new File(AppPaths.rootPath + "/wifi/uploaded");
            // The uploaded folder is created before being passed in, in case it does not exist
            // yet.
            if (!uploaded.exists()) {
                uploaded.mkdirs();
            }
            roots.add(uploaded);
            // A new object is built on every resume and paired with the d() call in onPause. If
            // construction or c() throws an IOException, only the trace is printed.
            httpServer = new fi.iki.elonen.b(null, port, roots, false, this);
            httpServer.c();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (httpServer != null) {
            httpServer.d();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageCenter from delivering to this handler after the screen is
        // gone.
        MessageCenter.unregister(handler);
    }

    class WifiHandler extends Handler {
        private SoftReference<WifiTranslateBookActivity> activityRef;

        public WifiHandler(WifiTranslateBookActivity activity) {
            super(Looper.getMainLooper());
            // If the referent has been cleared, handleMessage returns without acting on any code.
            activityRef = new SoftReference<WifiTranslateBookActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what){
                case 4197:
                    if(msg.obj!=null){

                    }
                    break;
                case 4199:
                    ToastUtil.show("已删除！");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void a(final File file) {
        ShelfItemBook book = new ShelfItemBook();
        IBookbase.BookType type;
        String title = file.getName();
        if (title.toLowerCase().endsWith(".txt")) {
            type = IBookbase.BookType.Type_Txt;
        } else {
            type = IBookbase.BookType.Type_Epub;
        }
        if (type.equals(IBookbase.BookType.Type_Txt)) {
            title = title.substring(0, title.length() - ".txt".length());
        } else if (title.toLowerCase().endsWith(".epub")) {
            title = title.substring(0, title.length() - ".epub".length());
        }
        book.setBookType(type);
        book.setName(title);
        book.setBookId(file.getAbsolutePath());
        book.setLastReadDate(System.currentTimeMillis());
        bookShelfManager.addBook(book);
    }

    @Override
    public void b(File file) {
        ShelfItemBook book = new ShelfItemBook();
        IBookbase.BookType type;
        String title = file.getName();
        if (title.toLowerCase().endsWith(".txt")) {
            type = IBookbase.BookType.Type_Txt;
        } else {
            type = IBookbase.BookType.Type_Epub;
        }
        if (type.equals(IBookbase.BookType.Type_Txt)) {
            title = title.substring(0, title.length() - ".txt".length());
        } else if (title.toLowerCase().endsWith(".epub")) {
            title = title.substring(0, title.length() - ".epub".length());
        }

        book.setBookType(type);
        book.setName(title);
        book.setBookId(file.getAbsolutePath());
        book.setLastReadDate(System.currentTimeMillis());
        bookShelfManager.addBook(book, true);
    }
}
