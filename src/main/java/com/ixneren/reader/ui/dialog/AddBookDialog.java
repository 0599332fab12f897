/*
 * Offers three ways to add a book: go to the book store, import a local file, or transfer one over
 * Wi-Fi. Each choice closes the dialog first and then either calls the store listener passed to
 * newInstance or starts the matching activity. Every choice also reports the click.
 */
package com.ixneren.reader.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.WifiTranslateBookActivity;
import com.cysanor.common.dialog.BaseDialog;
import com.tortevio.txtmfdzs.R;

/**
 * 添加图书对话框
 */
public class AddBookDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 获取新实例。
     *
     * @param listener OnGotoBookStoreListener 跳转到书城事件。
     * @return AddBookDialog
     */
    public static AddBookDialog newInstance(OnGotoBookStoreListener listener) {
        // The listener is set only here, through the private setter, so on a dialog built with the
        // plain constructor the store option only reports the click.
        AddBookDialog inst = new AddBookDialog();
        inst.setListener(listener);
        return inst;
    }

    private OnGotoBookStoreListener listener;

    private void setListener(OnGotoBookStoreListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_shelf_add_new_book_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findView(R.id.rv3_txt_goto_book_store).setOnClickListener(this);
        findView(R.id.rv3_txt_import_local_book).setOnClickListener(this);
        findView(R.id.rv3_txt_wifi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every option dismisses first, so the choice below runs while the dialog is already
        // closing; getActivity is still read afterwards to launch screens.
        dismiss();
        switch (v.getId()) {
            case R.id.rv3_txt_goto_book_store:
                if (listener != null) {
                    listener.onGotoBookStore();
                }
                reportClick("", "");
                break;
            case R.id.rv3_txt_import_local_book:
                // Builds the intent from the application context but starts it from the activity.
                getActivity().startActivity(ImportLocalBookActivity.createIntent(getActivity().getApplicationContext()));
                reportClick("", "");
                break;
            case R.id.rv3_txt_wifi:
                Intent wifiTransBookIntent = new Intent(getActivity(), WifiTranslateBookActivity.class);
                getActivity().startActivity(wifiTransBookIntent);
                reportClick("", "");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the dialog no longer holds the caller after it is destroyed.
        listener = null;
    }

    public interface OnGotoBookStoreListener {

        /**
         * 点击跳转到书城动作监听。
         */
        void onGotoBookStore();

    }

}
