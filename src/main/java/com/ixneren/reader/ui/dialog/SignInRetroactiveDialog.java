/*
 * A dialog offering to make up a missed sign-in for one CalendarInfo day, supplied through
 * newInstance before the dialog is shown. initViews picks the tip text and button label from the
 * account's VIP flag and the day's VIP-sign flag. A VIP on a VIP-sign day gets a free make-up.
 * Everyone else gets a paid make-up whose label carries SignInManager's amount text, and non-VIP
 * users also see a button that opens the VIP charge page. onClick sends the matching SignInManager
 * request or opens a URL, reports a 2036 event, and dismisses.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.manager.AppSession;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

public class SignInRetroactiveDialog extends BaseDialog implements View.OnClickListener {

    private TextView tipsText;
    private Button chargeButton, chargeVipButton;
    private ImageView closeButton;
    private CalendarInfo calendarInfo;

    /**
     * Private, so newInstance is the only path that sets the day; initViews and onClick
     * dereference it, so it must not be null.
     */
    private void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    public static SignInRetroactiveDialog newInstance(CalendarInfo calendarInfo) {
        SignInRetroactiveDialog dialog = new SignInRetroactiveDialog();
        dialog.setCalendarInfo(calendarInfo);
        dialog.cancelable = true;
        dialog.cancelOnTouchOutside = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_sign_in_retroactive;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tipsText = (TextView) findView(R.id.tv_retroactive_tips);
        chargeButton = (Button) findView(R.id.btn_sign_in_charge);
        chargeVipButton = (Button) findView(R.id.btn_sign_in_charge_vip);
        closeButton = (ImageView) findView(R.id.iv_common_close);
        // VIP on a VIP-sign day: the main button is relabelled as a free make-up. VIP on another
        // day: the paid text and amount label are shown. The VIP charge button stays in its layout
        // state for VIPs and is made visible only for non-VIPs.
        if (AccountManager.getInstance().getAccount().isVip()) {
            if (calendarInfo.isVipSign()) {
                tipsText.setText(getString(R.string.txt_sign_in_vip_retroactive1));
                chargeButton.setText(getString(R.string.txt_sign_in_vip_free_retroactive));
            } else {
                tipsText.setText(getString(R.string.txt_sign_in_vip_retroactive2));
                // With an empty amount description, the main button keeps its layout label.
                if (!TextUtils.isEmpty(SignInManager.getInstance().getSignAmountDesc2())) {
                    chargeButton.setText(getString(R.string.txt_sign_in_charge, SignInManager.getInstance().getSignAmountDesc2()));
                }
            }
            LogUtil.d("tracer", "initView:  是ViP==========");
        } else {
            LogUtil.d("tracer", "initView: 不是Vip===========");
            tipsText.setText(getString(R.string.txt_sign_in_vip_retroactive2));
            chargeVipButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(SignInManager.getInstance().getSignAmountDesc2())) {
                chargeButton.setText(getString(R.string.txt_sign_in_charge, SignInManager.getInstance().getSignAmountDesc2()));
            }
        }

        chargeButton.setOnClickListener(this);
        chargeVipButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_close:
                dismiss();
                break;
            case R.id.btn_sign_in_charge:
                // The free VIP make-up posts a sign-in for this date with type 2. The dialog
                // closes even when offline, after the error toast.
                if (AccountManager.getInstance().getAccount().isVip() && calendarInfo.isVipSign()) { //vip补签
                    if (DensityUtil.isNetworkAvailable(getActivity())) {
                        ReportManager.report("2036", "1-3");
                        SignInManager.getInstance().postSignIn(calendarInfo.getDateKey(), 2);
                    } else {
                        ToastUtil.show(getString(R.string.comm_net_error));
                    }
                    dismiss();
                } else {
                    if (DensityUtil.isNetworkAvailable(getActivity())) {
                        if (!TextUtils.isEmpty(SignInManager.getInstance().getSignAmount2())) {
                            // The amount string is parsed as an integer and divided by 100 with
                            // integer division. For example, "600" and "650" both give 6. A
                            // non-numeric value throws NumberFormatException out of onClick.
                            int type = Integer.parseInt(SignInManager.getInstance().getSignAmount2()) / 100;
                            // The package name chooses the path: one package posts the paid
                            // make-up through SignInManager, and any other opens the WeChat charge
                            // page for the same type and date.
                            if (UrlManager.getDeviceInfo().getPkgName().equals("com.ixneren.singlebook")) {
                                SignInManager.getInstance().postChargeReplenish(type, calendarInfo.getDateKey());
                            } else {
                                SignInManager.getInstance().openWxChargePage(getActivity(), type, calendarInfo.getDateKey());
                            }
                        }

                        // The click is reported for both logged-in and logged-out users, with
                        // message "1" or "0" telling them apart.
                        LogItem logItem = new LogItem();
                        logItem.setPft("2036");
                        logItem.setPfp("1-1");
                        if (AppSession.getInstance().isLoggedIn()) {
                            logItem.setMsg("1");
                            ReportManager.reportLogItem(logItem);
                        } else {
                            logItem.setMsg("0");
                            ReportManager.reportLogItem(logItem);
                        }
                        dismiss();
                    } else {
                        // When offline, the paid path shows a toast and leaves the dialog open,
                        // unlike the VIP free path.
                        ToastUtil.show(getString(R.string.comm_net_error));
                    }
                }
                break;
            case R.id.btn_sign_in_charge_vip:
                ReportManager.report("2036", "1-2");
                // The VIP charge page URL is built from the date key, the gift bag name and the
                // VIP make-up status. This path does not check the network first.
                IntentNavigator.openUrl(getActivity(), UrlManager.getVipChargeRetroactiveUrl(calendarInfo.getDateKey(), calendarInfo.getGitfbagName(), SignInManager.EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus()));
                dismiss();
                break;
        }

    }
}
