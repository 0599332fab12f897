/*
 * Lets the user pick one of two share targets from the share library, hands the chosen target to
 * the listener passed to newInstance, and then closes. The listener is dropped in onDestroy.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.cysanor.common.dialog.BaseDialog;
import com.tortevio.txtmfdzs.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享对话框。
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 获取新实例。
     *
     * @param listener ShareMediaListener 分享到媒体事件。
     * @return ShareDialog
     */
    public static ShareDialog newInstance(ShareMediaListener listener) {
        ShareDialog inst = new ShareDialog();
        inst.setListener(listener);
        return inst;
    }

    private ShareMediaListener listener;

    private void setListener(ShareMediaListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv411_big_share_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findView(R.id.txt_big_share_circle).setOnClickListener(this);
        findView(R.id.txt_big_share_wchat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other view; in that case no listener call is made, but the dialog
        // still closes.
        SHARE_MEDIA target = null;
        switch (v.getId()) {
            case R.id.txt_big_share_wchat:
                // The chat button maps to WEIXIN and the circle button maps to WEIXIN_CIRCLE.
                target = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.txt_big_share_circle:
                target = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }
        if (target != null && listener != null) {
            listener.onShareMedia(target);
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public interface ShareMediaListener {

        /**
         * 分享到媒体动作监听。
         *
         * @param target SHARE_MEDIA 媒体。
         */
        void onShareMedia(SHARE_MEDIA target);

    }

}
