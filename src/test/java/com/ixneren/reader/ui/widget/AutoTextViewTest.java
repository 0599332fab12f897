package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cysanor.common.utils.JsonUtil;
import com.cysanor.push.TestApp;
import com.ixneren.generalize.beans.AdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AutoTextViewTest {

    private static String shown(AutoTextView view) {
        return ((TextView) view.getChildAt(0)).getText() + "|" + ((TextView) view.getChildAt(1)).getText();
    }

    @Test
    public void noticesTakeTurnsEveryThreeAndAHalfSeconds() {
        AutoTextView view = new AutoTextView(RuntimeEnvironment.getApplication(), null);
        AdBean first = JsonUtil.fromJson("{\"id\":\"n1\",\"title\":\"新书上架\"}", AdBean.class);
        AdBean second = JsonUtil.fromJson("{\"id\":\"n2\",\"title\":\"限时免费\"}", AdBean.class);
        view.setData(Arrays.asList(first, second));
        assertEquals(true, shown(view).contains("新书上架"));
        assertEquals(first, view.getTag());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(true, shown(view).contains("限时免费"));
        assertEquals(second, view.getTag());

        view.pauseSwitching();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals(second, view.getTag());
    }
}
