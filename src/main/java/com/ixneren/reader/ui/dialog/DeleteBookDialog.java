/*
 * Asks the user to confirm deleting a book, with a toggle for also removing its cache. The toggle
 * is a plain view whose selected state flips on each tap without closing the dialog. Confirm
 * closes the dialog and passes that state to the listener given to newInstance. Cancel only closes
 * it.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.cysanor.common.dialog.BaseDialog;
import com.tortevio.txtmfdzs.R;

/**
 * 删除书籍对话框。
 */
public class DeleteBookDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 套路：获取对话框实例。
     *
     * @param deleteConfirmListener DeleteConfirmListener
     * @return DeleteBookDialog
     */
    public static DeleteBookDialog newInstance(DeleteConfirmListener deleteConfirmListener) {
        DeleteBookDialog instance = new DeleteBookDialog();
        instance.setListener(deleteConfirmListener);
        return instance;
    }

    /**
     * 默认构造方式。
     */
    public DeleteBookDialog() {
    }

    private DeleteConfirmListener listener;

    /**
     * The choice is carried by this view's selected state, not a checked state, so any view type
     * works here.
     */
    private View cacheCheckBox;

    /**
     * 设置监听。
     *
     * @param listener DeleteConfirmListener
     */
    private void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_delete_book_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        cacheCheckBox = findView(R.id.rv3_cb_delete_cache);
        cacheCheckBox.setOnClickListener(this);
        findView(R.id.rv3_ok).setOnClickListener(this);
        findView(R.id.rv3_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv3_cb_delete_cache:
                if (cacheCheckBox != null) {
                    // Each tap inverts the selection, so two taps bring it back to where it
                    // started.
                    cacheCheckBox.setSelected(!cacheCheckBox.isSelected());
                }
                break;
            case R.id.rv3_ok:
                dismiss();
                if (listener != null) {
                    // Read after dismiss; the view reference is still held, so the last toggle
                    // state is the one passed.
                    listener.onConfirm(cacheCheckBox.isSelected());
                }
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    /**
     * 删除确认监听。
     */
    public interface DeleteConfirmListener {

        /**
         * 确认删除。
         *
         * @param deleteCache 是否删除缓存。
         */
        void onConfirm(boolean deleteCache);

    }

}
