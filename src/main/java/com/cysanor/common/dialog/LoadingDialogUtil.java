/*
 * Keeps at most one loading Dialog per activity in a weak map. show creates the dialog on first
 * use; later calls only update its text and cancel behaviour. dismiss removes the entry and closes
 * the dialog, so the next show builds a new one.
 */
package com.cysanor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.tortevio.txtmfdzs.R;

import java.util.Map;
import java.util.WeakHashMap;

/** One blocking loading dialog per activity. */
public class LoadingDialogUtil {

    /**
     * Weak keys let an activity that is gone, and its dialog, be collected even when dismiss was
     * never called.
     */
    private static final Map<Activity, Dialog> dialogs = new WeakHashMap<Activity, Dialog>();

    public static void show(Activity activity) {
        show(activity, null, false, null);
    }

    /**
     * Shows (or updates) the activity's loading dialog; message null means the default text.
     * Does nothing for a null or finishing activity.
     */
    public static void show(Activity activity, String message, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading_common);
            // Outside touches cannot cancel; setCancelable below decides whether Back can.
            dialog.setCanceledOnTouchOutside(false);
            dialogs.put(activity, dialog);
        }
        ((TextView) dialog.findViewById(R.id.common_loading_text))
                .setText(message == null ? activity.getString(R.string.common_loading) : message);
        dialog.setCancelable(cancelable);
        // Replaced on every call, so a null listener clears one set earlier.
        dialog.setOnCancelListener(cancelListener);
        // A dialog already showing is updated in place rather than shown again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Activity activity) {
        // The entry is removed even when the dialog is not showing, so a later show starts over
        // with a new Dialog.
        Dialog dialog = activity == null ? null : dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
