/*
 * Drives the app info list screen under Robolectric. A client id stored in ConfigPrefs before
 * launch must appear in its row. Clicking the 日志上报 row flips ReportManager's upload batch between
 * 10 and 1 and relabels that row. Two more rows start the check-process screen and the URL
 * switcher for a result. Rows are found by label through the ListView's adapter, so the test
 * depends on those exact label strings and not on row positions.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ConfigPrefs;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    @Test
    public void showsPushClientIdTogglesUploadBatchAndOpensLogsAndSwitcher() {
        // Stored before the activity is built, so the row can read it during setup.
        ConfigPrefs.getInstance().putString("PUSH_TOKEN_CLIENT_ID", "cid-42");
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.act_app_info_lv);

        assertEquals("cid-42", row(list, "client ").value);

        // The click is expected to toggle the batch, so the expectation depends on the current
        // value: 10 gives 1, and 1 (or any other value) gives 10. This keeps the test valid
        // whatever count an earlier run left behind.
        int batch = ReportManager.getInstance().getUploadCount() == 10 ? 1 : 10;
        click(list, "日志上报");
        assertEquals(batch, ReportManager.getInstance().getUploadCount());
        assertEquals(batch + "条", row(list, "日志上报").value);

        click(list, "检查流程日志");
        assertEquals(CheckProcessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(list, "切换当前的debug版本");
        ShadowActivity.IntentForResult switcher = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SwitchUrlActivity.class.getName(), switcher.intent.getComponent().getClassName());
        assertEquals(101, switcher.requestCode);
    }

    /**
     * Scans the adapter in order and returns the first item whose label matches exactly, so
     * "client " needs its trailing space; with no match it fails with the missing label.
     */
    private static AppInfoActivity.InfoItem row(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppInfoActivity.InfoItem item = (AppInfoActivity.InfoItem) adapter.getItem(i);
            if (item.label.equals(label)) {
                return item;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Clicks through the ListView with a null view and the position as both position and id; when
     * no label matches, nothing is clicked.
     */
    private static void click(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AppInfoActivity.InfoItem) adapter.getItem(i)).label.equals(label)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }
}
