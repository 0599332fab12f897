/*
 * Builds two clickable text rows in code. One click handler tells them apart by comparing the
 * clicked view with the stored update row.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.manager.UpdateChecker;
import com.cysanor.common.utils.ToastUtil;
import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevio.txtmfdzs.R;

/** Settings: look for a new version, and clear the cached pictures. */
public class SettingsActivity extends SlidingBackActivity implements View.OnClickListener {
    /**
     * Kept so onClick can tell the update row from the cache row.
     */
    private View updateRow;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.b_settings);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        updateRow = row(R.string.b_check_update);
        root.addView(updateRow);
        root.addView(row(R.string.b_clear_cache));
        setContentView(root);
    }

    private TextView row(int text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(getResources().getColor(R.color.b_text_dark));
        // 16 dp converted to pixels; at a density of 2.0 the padding is 32 px on each side.
        int pad = (int) (getResources().getDisplayMetrics().density * 16);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View v) {
        if (v == updateRow) {
            UpdateChecker.getInstance().check(false);
        } else {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            BookCoverRenderer.clear();
            ToastUtil.show(R.string.b_cache_cleared);
        }
    }
}
