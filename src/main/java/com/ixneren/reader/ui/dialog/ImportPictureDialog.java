/*
 * Offers taking a photo or picking from the album. Either choice closes the dialog and then starts
 * the picture screen through IntentNavigator with the matching intent.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.OperPictureActivity;
import com.cysanor.common.dialog.BaseDialog;
import com.tortevio.txtmfdzs.R;

/**
 * "导入图片"底部的Dialog。
 */
public class ImportPictureDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 套路：获取新实例。
     *
     * @return ImportPictureDialog
     */
    public static ImportPictureDialog newInstance() {
        return new ImportPictureDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_import_local_pic_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findView(R.id.rv3_txt_take_photo).setOnClickListener(this);
        findView(R.id.rv3_txt_import_local_ablum).setOnClickListener(this);
    }

	@Override
    public void onClick(View v) {
        // Closed before the switch, so the picture screen opens after the dialog has started
        // closing.
        dismiss();
        switch(v.getId()){
			case R.id.rv3_txt_take_photo:
				IntentNavigator.startActivity(getActivity(), OperPictureActivity.createTakePhotoIntent(getActivity()));
				break;
			case R.id.rv3_txt_import_local_ablum:
				IntentNavigator.startActivity(getActivity(), OperPictureActivity.createPickAlbumIntent(getActivity()));
				break;
		}
    }

}
