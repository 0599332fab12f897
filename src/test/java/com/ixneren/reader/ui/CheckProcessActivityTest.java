/*
 * Checks the process check-point screen. The list built at launch holds nine check points, and
 * each row shows a mark, a text, a [true]/[false] flag and, for a reached point, its reason. Three
 * header buttons then filter the same adapter. Each test reports point "4" with reason 已请求 through
 * StatReporter before the activity is built, so one point is already reached when the list loads.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.report.ProcessCheckLog;
import com.cysanor.common.report.StatReporter;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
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
        // Must happen before buildActivity, so the list reads the reached state when it is first
        // created.
        StatReporter.getInstance(RuntimeEnvironment.getApplication()).report("4", "已请求");

        CheckProcessActivity activity = Robolectric.buildActivity(CheckProcessActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // A RecyclerView creates view holders only after measure and layout. The 480×1600 pixel
        // box is large enough for the first two rows, so findViewHolderForAdapterPosition can
        // return them instead of null.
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

    /** 已触发 shows the reached logs, 未触发 the others, 全部 all of them again. */
    @Test
    public void headersFilterByReached() {
        StatReporter.getInstance(RuntimeEnvironment.getApplication()).report("4", "已请求");
        CheckProcessActivity activity = Robolectric.buildActivity(CheckProcessActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // The unchecked cast gives access to getItem and getData, which check the filtered
        // contents directly and not through bound views.
        CommonAdapter<ProcessCheckLog> adapter = (CommonAdapter<ProcessCheckLog>) list.getAdapter();

        activity.findViewById(R.id.tv_all_use).performClick();
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.getItem(0).isExceLog());

        activity.findViewById(R.id.tv_all_diable).performClick();
        // The two filters split the nine points: 1 reached plus 8 not reached; 全部 then brings back
        // all 9.
        assertEquals(8, adapter.getItemCount());
        for (ProcessCheckLog log : adapter.getData()) {
            assertFalse(log.isExceLog());
        }

        activity.findViewById(R.id.tv_all_points).performClick();
        assertEquals(9, adapter.getItemCount());
    }
}
