/*
 * Binds each PopMallData item to a row showing the book name, cut to six characters, and its cover
 * image. The cover comes from the ImageLoader2 cache when a usable bitmap is there. Otherwise a
 * default cover is shown and Universal Image Loader fetches the image with the app's cover
 * options, setting it on the row's ImageView when it arrives.
 */
package com.ixneren.reader.ui.adapter;

import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ImageLoader2;
import com.ixneren.readerapi.beans.PopMallData;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ReceiveSuccessAdapter extends BaseQuickAdapter<PopMallData, BaseViewHolder> {


    public ReceiveSuccessAdapter(@LayoutRes int layoutResId, @Nullable List<PopMallData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, PopMallData item) {

        // When the name is empty, the name view is not set for this row.
        if (!TextUtils.isEmpty(item.getBookName())) {
            // Names of six or more characters keep their first six; for example "ABCDEFGH" becomes
            // "ABCDEF". Shorter names are shown whole.
            if (item.getBookName().length() >= 6) {
                String name = item.getBookName().substring(0, 6);
                holder.setText(R.id.item_book_name, name);
            } else {
                holder.setText(R.id.item_book_name, item.getBookName());
            }
        }

        // The cache lookup passes 0 for both size arguments. A recycled bitmap is treated as a
        // miss, so it is never handed to the view.
        Bitmap cacheBitmap = ImageLoader2.getCacheBitmap(item.getBookImg(), 0, 0);
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            LogUtil.d("tracer", "convert: has cache ");
            holder.setImageBitmap(R.id.item_book_cover, cacheBitmap);
        } else {
            ((ImageView) holder.getView(R.id.item_book_cover)).setImageResource(R.drawable.rv3_default_cover_ixneren);
            // loadImage is not bound to a view; the listener sets the result on the cover view of
            // the holder captured for this bind.
            ImageLoader.getInstance().loadImage(item.getBookImg(),
                    GlobalApp.getInstance().getCoverOptions(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            LogUtil.d("tracer", "onLoadingComplete:>>>>>>>>>>");

                            if (loadedImage != null && !loadedImage.isRecycled()) {
                                ((ImageView) holder.getView(R.id.item_book_cover)).setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            LogUtil.d("tracer", "onLoadingCancelled: >>>>>>>>");
                        }
                    });
        }


    }
}
