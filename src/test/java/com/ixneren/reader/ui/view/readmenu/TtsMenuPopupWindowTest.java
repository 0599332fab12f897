package com.ixneren.reader.ui.view.readmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.SpeechHelper;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TtsMenuPopupWindowTest {

    @Test
    public void setsTheSleepTimerAndRestartsSpeechOneStepFaster() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> starts = new ArrayList<>();
        ReadMenuListener listener = (ReadMenuListener) Proxy.newProxyInstance(ReadMenuListener.class.getClassLoader(),
                new Class<?>[]{ReadMenuListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStartTts")) {
                        starts.add(args);
                    }
                    return null;
                });
        PluginInfo plugin = new PluginInfo();
        plugin.setPath("/tts");
        TtsMenuPopupWindow menu = new TtsMenuPopupWindow(activity, plugin, listener);
        menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View content = menu.getContentView();

        content.findViewById(R.id.tts_timer_30).performClick();
        assertEquals(1800000, ReadSettings.getTtsTimerDuration());

        int speed = SpeechHelper.getInstance().getNowSpeed(activity);
        content.findViewById(R.id.read_tts_speed_increase).performClick();
        content.findViewById(R.id.read_tts_speed_increase).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, starts.size());
        assertEquals(speed + 2, starts.get(0)[2]);
        assertEquals("/tts", starts.get(0)[3]);
    }
}
