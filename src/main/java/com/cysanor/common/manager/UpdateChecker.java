package com.cysanor.common.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.cysanor.common.CommonApp;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.update.UpdateInfo;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import org.json.JSONObject;

/**
 * Asks the server whether a newer version exists ({"error_code":"0","data":UpdateInfo}) and, if
 * so, offers it on the current screen.
 */
public class UpdateChecker {

    public interface OnCheckListener {
        /** finish: nothing more should be prompted now (the update was offered or the ad was dealt with). */
        void onChecked(boolean finish);
    }

    private static final UpdateChecker instance = new UpdateChecker();

    private OnCheckListener listener;

    public static UpdateChecker getInstance() {
        return instance;
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    /** auto: the check runs by itself at start, so "already latest" is not shown. */
    public void check(final boolean auto) {
        // The URL is built on the calling thread, so a server switch after this call does not
        // affect this check.
        TaskExecutor.getInstance().execute(new AsyncTask<String, Void, UpdateInfo>() {
            @Override
            protected UpdateInfo doInBackground(String... urls) {
                try {
                    JSONObject reply = new JSONObject(HttpReporter.get(urls[0]));
                    // Any other error_code, a malformed reply or a failed request yields null,
                    // which means no update.
                    if ("0".equals(reply.optString("error_code"))) {
                        return JsonUtil.fromJson(reply.optString("data"), UpdateInfo.class);
                    }
                } catch (Exception e) {
                    LogUtil.warn("UpdateChecker", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(UpdateInfo info) {
                // This may be null if no activity is alive when the check finishes; it is passed
                // on as is.
                Activity activity = CommonApp.getApp().getCurrentActivity();
                boolean shown = update().showUpdate(activity, info);
                // The "latest version" toast appears only for checks the user started.
                if (!shown && !auto) {
                    ToastUtil.show(R.string.common_latest_version);
                }
                if (listener != null) {
                    // The listener is read when the check finishes, not when it starts, so a later
                    // setListener still receives this result.
                    listener.onChecked(shown || ConfigManager.getInstance().isAdHandled());
                }
            }
        }, CommUrlManager.getUpdateUrl());
    }

    /**
     * This is the ConfigManager in the update package, a different class from
     * manager.ConfigManager.
     */
    private static com.cysanor.common.update.ConfigManager update() {
        return com.cysanor.common.update.ConfigManager.getInstance();
    }
}
