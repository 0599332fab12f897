/*
 * Fetches the reading counts on a background thread while a loading view shows. Back on the UI
 * thread it writes them into one text line, or shows a toast when nothing came back.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.ToastUtil;
import com.ixneren.readerapi.network.ReaderApi;
import com.tortevio.txtmfdzs.R;

/** The user's reading summary, from the server. */
public class MyReadSummaryActivity extends SlidingBackActivity {

    /** What the user has done so far (the server's counts). */
    public static class ReadSummary {
        public int readBookCount;
        public int readChapterCount;
        public int noteCount;
        public int shareCount;
    }

    private TextView summaryText;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyReadSummaryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_read_summary);
        setTitle(R.string.txt_read_summary_title);
        summaryText = (TextView) findViewById(R.id.tv_read_summary);
        showLoading();
        new Thread(() -> {
            ReadSummary summary = null;
            String error = null;
            try {
                summary = ReaderApi.getUserReadSummary();
            } catch (ErrorMsgException e) {
                // Only ErrorMsgException is caught, and its message becomes the toast text.
                error = e.getMessage();
            }
            final ReadSummary result = summary;
            final String message = error;
            runOnUiThread(() -> {
                // The reply can arrive after the user has left; a finishing screen is not touched.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (result != null) {
                    summaryText.setText(getString(R.string.txt_read_summary, result.readBookCount,
                            result.readChapterCount, result.noteCount, result.shareCount));
                } else {
                    // A null summary without an exception message falls back to the generic
                    // failure text.
                    ToastUtil.show(message != null ? message : getString(R.string.txt_load_fail));
                }
            });
        }).start();
    }
}
