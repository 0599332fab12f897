package com.cysanor.common.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cysanor.common.network.CommonParams;
import com.tortevio.txtmfdzs.R;

/** Offers a newer version of the app for download. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** True when info is newer than the installed version. */
    public boolean isNewer(UpdateInfo info) {
        String current = CommonParams.getParam(CommonParams.ParamType.VERSION);
        // An empty installed version counts as 0; a non-numeric one makes parseInt throw
        // NumberFormatException.
        return info != null && info.getVersionCode() > (TextUtils.isEmpty(current) ? 0 : Integer.parseInt(current));
    }

    /**
     * Asks whether to update when info is newer; "update" opens the download link.
     * Returns whether the prompt was shown.
     */
    public boolean showUpdate(final Activity activity, final UpdateInfo info) {
        // isNewer already rejects a null info, so getDownloadUrl is reached only with info set.
        if (activity == null || activity.isFinishing() || !isNewer(info) || TextUtils.isEmpty(info.getDownloadUrl())) {
            return false;
        }
        // The message falls back to the version name when there is no description.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_update_title)
                .setMessage(TextUtils.isEmpty(info.getDescription()) ? info.getVersionName() : info.getDescription())
                .setPositiveButton(R.string.common_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the link to any app that can view it; with none, startActivity
                        // throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
                    }
                })
                .setNegativeButton(R.string.common_update_later, null)
                .show();
        return true;
    }
}
