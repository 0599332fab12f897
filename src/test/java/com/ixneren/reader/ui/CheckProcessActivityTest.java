package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.report.StatReporter;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckProcessActivityTest {

    /** The app starts with the check points of its assets, none reached; a reached one shows green with its reason. */
    @Test
    public void listsEachCheckPointWithItsFlagAndReason() {
        StatReporter.getInstance(RuntimeEnvironment.getApplication()).report("4", "已请求");

        CheckProcessActivity activity = Robolectric.buildActivity(CheckProcessActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(9, list.getAdapter().getItemCount());

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_mark)).getText().toString());
        assertEquals("书架广告弹框展示", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("[false]", ((TextView) first.findViewById(R.id.tv_use_flag)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_reason).getVisibility());

        View second = list.findViewHolderForAdapterPosition(1).itemView;
        TextView flag = second.findViewById(R.id.tv_use_flag);
        assertEquals("[true]", flag.getText().toString());
        assertEquals(Color.GREEN, flag.getCurrentTextColor());
        assertEquals("已请求", ((TextView) second.findViewById(R.id.tv_reason)).getText().toString());
    }
}
