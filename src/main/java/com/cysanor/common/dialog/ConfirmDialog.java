/*
 * Asks a question with two buttons in the confirm layout. newInstance stores the texts, listener
 * and preferred button in fields, and initViews fills the views from them. Either click closes the
 * dialog and then reports which side was pressed.
 */
package com.cysanor.common.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortevio.txtmfdzs.R;

/**
 * A question with a left and a right button; HopeBtn marks the button the app hopes for.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    public enum ConfirmDialogClickedBtn {LEFT, RIGHT}

    public enum HopeBtn {NONE, RIGHT}

    public interface OnConfirmListener {
        void onClick(ConfirmDialogClickedBtn btn);
    }

    /**
     * Set only by newInstance; initViews reads them when the view is built.
     */
    private OnConfirmListener listener;
    private String title;
    private String leftText;
    private String rightText;
    private String message;
    private HopeBtn hopeBtn;

    /** Null button texts mean "确定" (left) and "取消" (right); a null title hides the title. */
    public static ConfirmDialog newInstance(OnConfirmListener listener, String title, String leftText,
                                            String rightText, String message, HopeBtn hopeBtn) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.listener = listener;
        dialog.title = title;
        dialog.leftText = leftText;
        dialog.rightText = rightText;
        dialog.message = message;
        dialog.hopeBtn = hopeBtn;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_common;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleView = findView(R.id.common_confirm_title);
        titleView.setText(title);
        // GONE rather than INVISIBLE, so no empty title space is left above the message.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findView(R.id.common_confirm_message)).setText(message);
        TextView left = findView(R.id.common_confirm_left);
        // Default texts come from the common_ok and common_cancel resources.
        left.setText(leftText != null ? leftText : getString(R.string.common_ok));
        left.setOnClickListener(this);
        TextView right = findView(R.id.common_confirm_right);
        right.setText(rightText != null ? rightText : getString(R.string.common_cancel));
        right.setOnClickListener(this);
        // With HopeBtn.RIGHT the right button is drawn bold in the accent color; NONE or null
        // leaves both buttons as the layout styles them.
        if (hopeBtn == HopeBtn.RIGHT) {
            right.setTextColor(getResources().getColor(R.color.common_accent));
            right.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog closes whatever the listener then does.
        dismiss();
        if (listener != null) {
            // Any view other than the left button counts as RIGHT; only the two buttons use this
            // listener.
            listener.onClick(v.getId() == R.id.common_confirm_left ? ConfirmDialogClickedBtn.LEFT
                    : ConfirmDialogClickedBtn.RIGHT);
        }
    }
}
