package com.ixneren.reader.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReadSettingsTest {

    @Test
    public void leavingNightGoesBackToTheLastDayStyleAndItsWallpaper() {
        ReadSettings.setReadStyle(ReadStyle.PARCHMENT);
        ReadSettings.setReadStyle(ReadStyle.NIGHT);
        assertTrue(ReadSettings.getReadBackground() instanceof ZLColor);
        ReadSettings.switchToDayMode();
        assertEquals(ReadStyle.PARCHMENT, ReadSettings.getReadStyle());
        Object background = ReadSettings.getReadBackground();
        assertTrue(background instanceof String && new File((String) background).length() > 0);
    }
}
