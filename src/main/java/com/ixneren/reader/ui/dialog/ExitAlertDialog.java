/*
 * Shows the prompt offered when leaving the app, built from a server alert item whose type picks
 * the body. Types "1", "4" and "3" inflate a stub with a title, content and a bundled image. Any
 * other non-empty type shows text plus an image fetched by the image loader, which calls back into
 * this class to size and keep the bitmap. The left button finishes the activity and the right one
 * runs a type-specific action. Each show and each button tap is reported along with the alert
 * type.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.NovicePackManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 退出弹窗对话框
 */
public class ExitAlertDialog extends BaseDialog implements View.OnClickListener, ImageLoadingListener {

    public static ExitAlertDialog newInstance(ExitAlertItem exitAlertItem) {
        ExitAlertDialog instance = new ExitAlertDialog();
        instance.setAlertItem(exitAlertItem);
        return instance;
    }

    /**
     * Set only through newInstance; each method that reads it checks for null, because onDestroy
     * clears it.
     */
    private ExitAlertItem alertItem;

    private void setAlertItem(ExitAlertItem item) {
        alertItem = item;
    }

    private TextView contentText;

    private ImageView imageView;

    /**
     * Stays null until the stub is inflated, which guards against inflating it twice.
     */
    private View contentLayout;

    private Button leftButton;

    private Button rightButton;
    /**
     * Holds the last bitmap delivered by the loader, so it can be recycled when a newer one
     * arrives or when the dialog is destroyed.
     */
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_exit_app_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentText = (TextView) findView(R.id.dlg_exit_app_content_view);
        imageView = (ImageView) findView(R.id.dlg_exit_app_img_view);
        // A null item or an empty type shows neither body, which leaves only the buttons.
        if (alertItem != null && !TextUtils.isEmpty(alertItem.getType())) {
            String type = alertItem.getType();
            if (type.equals("1") || type.equals("4") || type.equals("3")) {
                showTypedContent(type);
            } else {
                // Every other type, including unknown ones, takes the text-and-remote-image path.
                contentText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(alertItem.getContentUrl())) {
                    // Loads asynchronously and delivers the result to onLoadingComplete; failures
                    // are ignored and leave the image view as laid out.
                    ImageLoader.getInstance().loadImage(alertItem.getContentUrl(), this);
                }
                if (!TextUtils.isEmpty(alertItem.getContent())) {
                    contentText.setText(alertItem.getContent());
                }
            }
        }
        leftButton = (Button) findView(R.id.dlg_exit_app_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findView(R.id.dlg_exit_app_right_btn);
        rightButton.setOnClickListener(this);
        // Without an ok text, the right button keeps the layout's label.
        if (alertItem != null && !TextUtils.isEmpty(alertItem.getOkTxt())) {
            rightButton.setText(alertItem.getOkTxt());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_exit_app_left_btn: {
                this.dismiss();
                reportLog("2008", "4-3");
                // Finishing the host activity is what makes the left button complete the exit.
                getActivity().finish();
            }
            break;
            case R.id.dlg_exit_app_right_btn: {
                this.dismiss();
                reportLog("2008", "4-2");
                // The right button keeps the app open and hands off to the action chosen by type.
                handleRightAction();
            }
            break;
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Skips a missing or already recycled bitmap.
        if (loadedImage == null || imageView == null || loadedImage.isRecycled()) {
            return;
        }
        LogUtil.d(this, "imageUrl: " + imageUri);
        // Sizes the view from the screen, not from the bitmap: on a 1080 by 1920 screen, width is
        // (int)(1080*0.916)=989 and height is (int)(1920*0.132)=253 pixels.
        int width = (int) (GlobalApp.getInstance().getScreenWidth() * 0.916);
        int height = (int) (GlobalApp.getInstance().getScreenHeight() * 0.132);
        imageView.setImageBitmap(loadedImage);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Falls back to new parameters when the view has none yet; the width and height set below
        // apply in either case.
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        params.height = height;

        imageView.setLayoutParams(params);
        // Recycles the previous bitmap before keeping the new one, so at most one is held at a
        // time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = loadedImage;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        reportLog("2008", "4-1");
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager);
        reportLog("2008", "4-1");
    }

    /**
     * Sends nothing when there is no alert item; the message is then set to the alert type, or to
     * an empty string when the type is null.
     */
    private void reportLog(String pft, String msg) {
        if (alertItem != null) {
            LogItem logItem = new LogItem(pft, msg);
            logItem.setMsg(alertItem.getType() == null ? "" : alertItem.getType());
            ReportManager.reportLogItem(logItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alertItem = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 适用于展示多种弹窗类型
     */
    private void showTypedContent(final String type) {
        // The contentLayout check keeps this to a single run, since a view stub can be inflated
        // only once.
        if (!TextUtils.isEmpty(type) && contentLayout == null) {
            ViewStub viewStub = (ViewStub) findView(R.id.stub_exit_content);
            viewStub.inflate();
            contentLayout = findView(R.id.llyt_exit_dialog);
            contentLayout.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) findView(R.id.tv_exit_title);
            TextView tvContent = (TextView) findView(R.id.tv_exit_content);
            ImageView imgContent = (ImageView) findView(R.id.iv_exit_content);
            // The title and content keep their layout text when the item leaves them empty; the
            // image is chosen by type.
            if (alertItem != null) {
                if (!TextUtils.isEmpty(alertItem.getTitle())) {
                    tvTitle.setText(alertItem.getTitle());
                }
                if (!TextUtils.isEmpty(alertItem.getContent())) {
                    tvContent.setText(alertItem.getContent());
                }
                if (type.equals("1")) { // 签到领礼包
                    imgContent.setImageResource(R.drawable.exit_dailg_sign);
                } else if (type.equals("4")) { // 绑定领礼包
                    imgContent.setImageResource(R.drawable.exit_dialog_bind_phone);
                } else if (type.equals("3")) { // 新手礼礼包
                    imgContent.setImageResource(R.drawable.exit_dialog_receive_novice_package);
                }
            }
        }
    }

    /**
     * 根据不同类型处理右侧动作
     */
    private void handleRightAction() {
        // Nothing happens for a missing item or type, so in that case the right button only closes
        // the dialog.
        if (alertItem == null || TextUtils.isEmpty(alertItem.getType())) {
            return;
        }

        if (alertItem.getType().equals("3")) { // 新手礼包
            NovicePackInfo noviceInfo = NovicePackManager.getInstance().getNovicePackInfo();
            // An empty gift id or "-1" skips both the report and the claim request.
            if (noviceInfo != null
                    && !TextUtils.isEmpty(noviceInfo.getGiftid())
                    && !noviceInfo.getGiftid().equals("-1")) {
                LogItem logItem = new LogItem();
                logItem.setPft("2040");
                logItem.setMsg(noviceInfo.getGiftid());
                ReportManager.reportLogItem(logItem);
                NovicePackManager.getInstance().receiveNovicePack(noviceInfo.getGiftid());
            }
        } else {
            // Types "1" and "4" also land here, so their right button opens the item's URL after
            // UrlManager expands it into a full web URL.
            if (!TextUtils.isEmpty(alertItem.getRurl())) {
                IntentNavigator.openUrl(getActivity(), UrlManager
                        .getFullWebUrl(alertItem.getRurl()));
            }
        }
    }

}
