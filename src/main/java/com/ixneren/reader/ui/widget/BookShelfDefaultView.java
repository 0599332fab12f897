/*
 * Shows a shelf placeholder card with an icon, a title and an action label, inflated from one
 * layout into this LinearLayout itself. setView fills all three from one of three fixed presets
 * chosen by index. Each preset has its own image, strings, title color and button background. Any
 * other index leaves the views as they were.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.txtmfdzs.R;

/**
 * 书籍摆放空间展位view
 */

public class BookShelfDefaultView extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;
    private TextView actionView;


    public BookShelfDefaultView(Context context) {
        this(context, null);
    }

    public BookShelfDefaultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BookShelfDefaultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates with this view as the root, so the layout's views become its children. It then
        // caches the three views that setView changes.
        LayoutInflater.from(getContext()).inflate(R.layout.index_bookshelf_default_layout, this);
        titleView = (TextView) findViewById(R.id.tv_bookshelf_default);
        iconView = (ImageView) findViewById(R.id.iv_bookshelf_default);
        actionView = (TextView) findViewById(R.id.tv_onclick_bookshelf_default);
    }


    /**
     * Index 1, 2 or 3 picks a preset. The views are already in place here, since every constructor
     * chains to the three-argument one, which calls initViews.
     */
    public void setView(int index){
        switch (index){
            case 1:
                iconView.setImageResource(R.drawable.icon_reveiver_charge_default);
                titleView.setText(getResources().getString(R.string.txt_charge_default));
                titleView.setTextColor(getResources().getColor(R.color.index_default_guide1_FD6160));
                actionView.setText(getResources().getString(R.string.txt_charge_btn));
                actionView.setBackgroundResource(R.drawable.novice_package_shap_btn_bg1);

                break;
            case 2:
                iconView.setImageResource(R.drawable.icon_reveiver_vip_default);
                titleView.setText(getResources().getString(R.string.txt_charge_vip_default));
                titleView.setTextColor(getResources().getColor(R.color.index_default_guide2_FD6160));
                actionView.setText(getResources().getString(R.string.txt_vip_transaction));
                actionView.setBackgroundResource(R.drawable.novice_package_shap_btn_bg2);
                break;
            case 3:
                iconView.setImageResource(R.drawable.icon_reveiver_renwu);
                titleView.setText(getResources().getString(R.string.txt_task_center));
                titleView.setTextColor(getResources().getColor(R.color.index_default_guide3_FD6160));
                actionView.setText(getResources().getString(R.string.txt_task_btn));
                actionView.setBackgroundResource(R.drawable.novice_package_shap_btn_bg3);
                break;
        }
    }




}
