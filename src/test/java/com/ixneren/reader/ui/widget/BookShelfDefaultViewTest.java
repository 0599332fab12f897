package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cysanor.push.TestApp;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BookShelfDefaultViewTest {

    @Test
    public void eachSlotShowsItsOwnOffer() {
        BookShelfDefaultView view = new BookShelfDefaultView(RuntimeEnvironment.getApplication());
        view.setView(2);
        TextView title = (TextView) view.findViewById(R.id.tv_bookshelf_default);
        TextView action = (TextView) view.findViewById(R.id.tv_onclick_bookshelf_default);
        assertEquals("开通VIP免费读", title.getText().toString());
        assertEquals("开通VIP", action.getText().toString());
        view.setView(3);
        assertEquals("做任务赚书币", title.getText().toString());
    }
}
