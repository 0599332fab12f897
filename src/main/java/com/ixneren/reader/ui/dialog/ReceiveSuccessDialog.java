/*
 * Shows the result of claiming a gift: a background chosen by gift type, title and details text, a
 * button that opens a web page, and a three-column grid of suggested books. newInstance stores the
 * gift data; initViews finds the views, wires the buttons and then binds the data. Each text keeps
 * its layout default when the matching field is empty. Tapping a book reports it and opens its
 * detail page, and the details button opens the pop URL. Either one closes the dialog when it
 * navigates.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.adapter.ReceiveSuccessAdapter;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.PopMallData;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.report.ReportManager;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class ReceiveSuccessDialog extends BaseDialog {
    /**
     * Turns the base dialog's cancelable flag on and its outside-touch cancel off before the
     * dialog is shown.
     */
    public static ReceiveSuccessDialog newInstance(AwardRegistGiftData awardRegistGiftData) {
        ReceiveSuccessDialog instance = new ReceiveSuccessDialog();
        instance.setGiftData(awardRegistGiftData);
        instance.cancelable = true;
        instance.cancelOnTouchOutside = false;
        return instance;
    }

    private boolean firstShow = true;
    private TextView titleText;
    private TextView detailsText;
    private Button detailsButton;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    private AwardRegistGiftData giftData;
    private LinearLayout rootLayout;
    /**
     * The dialog's own copy of the gift's book list; the adapter and the item click handler both
     * index into it, so their positions match.
     */
    private List<PopMallData> popMallList;

    private void setGiftData(AwardRegistGiftData giftData) {
        this.giftData = giftData;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_novice_package_receive_success;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        popMallList = new ArrayList<>();
        titleText = (TextView) findView(R.id.tv_receive_title);
        detailsText = (TextView) findView(R.id.tv_receive_details);
        detailsButton = (Button) findView(R.id.btn_receive_details);
        recyclerView = (RecyclerView) findView(R.id.rv_receive_list);
        rootLayout = (LinearLayout) findView(R.id.llyt_receive_layout);
        // Three books per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        setButtonListeners();
        bindData();
    }

    private void setButtonListeners() {
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without data or a pop URL, the tap does nothing, not even dismiss.
                if (giftData != null && giftData.getData() != null && !TextUtils.isEmpty(giftData.getData().getPopUrl())) {
                    IntentNavigator.openUrl(getActivity(), giftData.getData().getPopUrl());
                    ReportManager.report("2042", "1-1");
                    dismiss();
                }
            }
        });
        findView(R.id.iv_common_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void bindData() {
        if (giftData != null && giftData.getData() != null) {
            // An empty gift type leaves the layout background; "0" picks the vip image and any
            // other value picks the money image.
            if (!TextUtils.isEmpty(giftData.getData().getGiftType())) {
                if (giftData != null && giftData.getData() != null && !TextUtils.isEmpty(giftData.getData().getGiftType())
                        && giftData.getData().getGiftType().equals("0")) {
                    rootLayout.setBackgroundResource(R.drawable.icon_receive_vip_success);
                } else { // 恭喜领取余额
                    rootLayout.setBackgroundResource(R.drawable.icon_receive_money_success);
                }
            }
            if (!TextUtils.isEmpty(giftData.getMsg())) {
                titleText.setText(giftData.getMsg());
            }
            if (!TextUtils.isEmpty(giftData.getData().getPopTitle())) {
                detailsText.setText(giftData.getData().getPopTitle());
            }
            if (!TextUtils.isEmpty(giftData.getData().getPopButtonDesc())) {
                detailsButton.setText(giftData.getData().getPopButtonDesc());
            }
            // The adapter is only created when there are books; otherwise the field stays null,
            // the grid gets no adapter and shows no rows.
            if (giftData.getData().getPopMall() != null && !giftData.getData().getPopMall().isEmpty()) {
                popMallList.clear();
                popMallList.addAll(giftData.getData().getPopMall());
                adapter = new ReceiveSuccessAdapter(R.layout.item_receive_novice_package, popMallList);
                adapter.openLoadAnimation();
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // The report is sent before the id check, so every tap is counted even
                        // when no page opens.
                        String bookId = popMallList.get(position).getBookId();
                        ReportManager.report("2042", "1-2");
                        if (popMallList.get(position) != null && !TextUtils.isEmpty(bookId)) {
                            IntentNavigator.openUrl(getActivity(), UrlManager.getBookDetailUrl(bookId));
                            dismiss();
                        }
                    }
                });
            }
            // Runs inside the data check, so with no gift data the grid is given no adapter at
            // all.
            recyclerView.setAdapter(adapter);
        }
    }
}
