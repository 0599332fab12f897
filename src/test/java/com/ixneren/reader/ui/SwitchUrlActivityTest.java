/*
 * Checks the server address switcher: adding an address, tapping rows to change the server URL in
 * CommonParams, and keeping the list for a new instance of the screen. RecyclerView only binds
 * rows during layout, so layout measures and lays the list out at a fixed 480 by 800 pixels before
 * any row is looked up by position.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwitchUrlActivityTest {

    @Test
    public void addedUrlBecomesTheServerUrlWhenTapped() {
        ActivityController<SwitchUrlActivity> controller = Robolectric.buildActivity(SwitchUrlActivity.class).setup();
        SwitchUrlActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_add_url)).setText("books.test:8080");
        activity.findViewById(R.id.tv_add_url_btn).performClick();

        RecyclerView list = activity.findViewById(R.id.rv_url_contents);
        layout(list);
        // Three preset rows plus the added address, so the new row sits at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals("http://books.test:8080", CommonParams.getServerUrl());
        layout(list);
        TextView row = (TextView) list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("http://books.test:8080", row.getText().toString());
        // The selected row is drawn in blue.
        assertEquals(Color.BLUE, row.getCurrentTextColor());

        // the preset rows carry no URL, they show their name: tapping one goes back to the server the app ships with
        assertEquals("debug", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(activity.getString(R.string.common_server_url), CommonParams.getServerUrl());

        // an https address is kept as it is
        ((EditText) activity.findViewById(R.id.et_add_url)).setText("https://books.test");
        activity.findViewById(R.id.tv_add_url_btn).performClick();
        layout(list);
        // The second added address becomes the fifth row, at position 4.
        assertEquals("https://books.test", ((TextView) list.findViewHolderForAdapterPosition(4).itemView).getText().toString());

        // the list survives the screen, and back reports the switch
        controller.pause().stop().destroy();
        SwitchUrlActivity again = Robolectric.buildActivity(SwitchUrlActivity.class).setup().get();
        // The new instance reloads all five rows: three presets and both added addresses.
        assertEquals(5, ((RecyclerView) again.findViewById(R.id.rv_url_contents)).getAdapter().getItemCount());
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
