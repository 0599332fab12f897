/*
 * Builds a title-less DialogFragment from a subclass layout. onCreateDialog applies the two cancel
 * flags. onCreateView then inflates getLayoutId() and calls initViews, where findView looks up ids
 * inside that root. show() tags the fragment with its class name, and onDismiss passes the event
 * to an optional listener after the fragment's own handling.
 */
package com.cysanor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cysanor.common.report.ReportManager;

/**
 * A dialog built from the layout getLayoutId(); initViews() finds its views with findView().
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Read in onCreateDialog, so a subclass must set these before the dialog is created.
     */
    protected boolean cancelable = true;
    protected boolean cancelOnTouchOutside = true;
    private View rootView;
    private DialogInterface.OnDismissListener dismissListener;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the fragment gives the dialog its content, as window features
        // must be.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set through the fragment, which passes the flag on to its dialog.
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong type fails at the
        // assignment. Works only after onCreateView has set rootView.
        return (T) rootView.findViewById(id);
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager());
    }

    public void show(FragmentManager manager) {
        // The fragment tag is the class's full name.
        show(manager, getClass().getName());
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    protected void reportClick(String pft, String pfp) {
        ReportManager.report(pft, pfp);
    }
}
