package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.push.TestApp;
import com.google.gson.Gson;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.R;

import bookserver.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CountDownTimerViewTest {

    private static String clock(View view) {
        int[] ids = {R.id.tv_hour_decade, R.id.tv_hour_unit, R.id.tv_min_decade, R.id.tv_min_unit, R.id.tv_sec_decade, R.id.tv_sec_unit};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(((TextView) view.findViewById(id)).getText());
        }
        return text.toString();
    }

    @Test
    public void countsDownToTheNextGiftAndClaimsItWhenDue() throws Exception {
        BookServer server = BookServer.start();
        try {
            CommonParams.setServerUrl(server.url());
            CountDownTimerView view = new CountDownTimerView(RuntimeEnvironment.getApplication());
            NovicePackInfo waiting = new NovicePackInfo();
            waiting.setNextGiftTime(3723000L);
            view.setNovicePackageInfo(waiting);
            assertEquals("010203", clock(view));
            assertEquals(View.VISIBLE, view.findViewById(R.id.llit_time).getVisibility());
            for (int i = 0; i < 300 && clock(view).equals("010203"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("010202", clock(view));
            view.stopTimer();

            NovicePackInfo due = new Gson().fromJson("{giftid:'g1',giftType:'2',nextGiftTime:0}", NovicePackInfo.class);
            view.setNovicePackageInfo(due);
            assertEquals(View.GONE, view.findViewById(R.id.llit_time).getVisibility());
            view.performClick();
            String reply = "";
            for (int i = 0; i < 300 && !reply.contains("\"-1\""); i++) {
                Thread.sleep(10);
                reply = HttpReporter.get(UrlManager.getRegistGiftUrl());
            }
            assertEquals(true, reply.contains("\"giftid\":\"-1\""));
        } finally {
            server.stop();
        }
    }
}
