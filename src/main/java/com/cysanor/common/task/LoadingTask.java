/*
 * Wraps AsyncTask. onPreExecute shows a cancelable loading dialog on the UI thread. doInBackground
 * runs the subclass's loadData and turns an ErrorMsgException into a false result, keeping its
 * message. onPostExecute hides the dialog and calls onSuccess or onError. The dialog and the
 * onShow and onDismiss hooks are used only when the context is an Activity.
 */
package com.cysanor.common.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cysanor.common.dialog.LoadingDialogUtil;
import com.cysanor.common.network.ErrorMsgException;

/**
 * Runs loadData() in the background behind a loading dialog (when the context is an activity),
 * then calls onSuccess() or onError(message). Cancelling the dialog cancels the task.
 */
public abstract class LoadingTask extends AsyncTask<Object, Void, Boolean> {

    private final Context context;
    private final String message;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private String errorMsg;
    /** Set when the user cancelled the task. */
    protected boolean cancelled;

    public LoadingTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public Context getContext() {
        return context;
    }

    /** Runs in the background; true means success. */
    protected abstract boolean loadData(Object... params) throws ErrorMsgException;

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onSuccess() {
    }

    protected void onError(String errorMsg) {
    }

    @Override
    protected void onPreExecute() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            LoadingDialogUtil.show((Activity) context, message, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    // cancel(false) lets loadData keep running, but AsyncTask then skips
                    // onPostExecute, so onDismiss is called here instead.
                    cancel(false);
                    onDismiss();
                }
            });
            onShow();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            return loadData(params);
        } catch (ErrorMsgException e) {
            // Only ErrorMsgException is caught here. errorMsg stays null when loadData simply
            // returns false.
            errorMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (context instanceof Activity) {
            LoadingDialogUtil.dismiss((Activity) context);
            onDismiss();
        }
        if (success) {
            onSuccess();
        } else {
            onError(errorMsg);
        }
    }
}
