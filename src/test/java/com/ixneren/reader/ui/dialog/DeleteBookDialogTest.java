package com.ixneren.reader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysanor.push.TestApp;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DeleteBookDialogTest {

    @Test
    public void confirmCarriesTheDeleteCacheChoice() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> answers = new ArrayList<>();
        DeleteBookDialog.newInstance(new DeleteBookDialog.DeleteConfirmListener() {
            @Override
            public void onConfirm(boolean deleteCache) {
                answers.add(deleteCache);
            }
        }).show(host);
        shadowOf(Looper.getMainLooper()).idle();
        DeleteBookDialog dialog = (DeleteBookDialog) host.getFragmentManager().findFragmentByTag(DeleteBookDialog.class.getName());
        dialog.getView().findViewById(R.id.rv3_cb_delete_cache).performClick();
        dialog.getView().findViewById(R.id.rv3_ok).performClick();
        assertEquals(1, answers.size());
        assertEquals(Boolean.TRUE, answers.get(0));
    }
}
