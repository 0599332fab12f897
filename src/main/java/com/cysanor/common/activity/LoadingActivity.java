/*
 * Gives a screen a loading dialog through LoadingDialogUtil, keyed to this activity. The overloads
 * narrow to the full call, and onDestroy closes a dialog still showing along with its screen.
 */
package com.cysanor.common.activity;

import android.content.DialogInterface;

import com.cysanor.common.dialog.LoadingDialogUtil;

/** A screen that can block itself behind a loading dialog. */
public class LoadingActivity extends AnalyticsSupportedActivity {

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        showLoading(message, false, null);
    }

    public void showLoading(String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        LoadingDialogUtil.show(this, message, cancelable, listener);
    }

    public void dismissLoading() {
        LoadingDialogUtil.dismiss(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy(), while this activity is still the key in
        // LoadingDialogUtil's map.
        dismissLoading();
        super.onDestroy();
    }
}
