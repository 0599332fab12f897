/*
 * Binds each ranked book entry into one row of the rank content list. It fills four text fields
 * from the entry and loads the cover image when there is one. The two overrides supply the row
 * layout and bind a row by its position.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ImageLoader2;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.R;

import java.util.List;

public class RankContentAdapter extends
        BaseEasyAdapter<BookContentObj> {

    public RankContentAdapter(Context context,
                              List<BookContentObj> list) {
        super(context, list);
    }

    @Override
    protected void bindItem(ItemViewHolder holder,
                              int position) {
        // The entry is looked up by position in the adapter's own data.
        BookContentObj item = getItem(position);
        ImageView ivImg = (ImageView) holder.getView(R.id.iv_img);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvAuthor = (TextView) holder.getView(R.id.tv_author);
        TextView tvNum = (TextView) holder.getView(R.id.tv_hot_num);
        TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);

        tvTitle.setText(item.n);
        tvDesc.setText(item.i1);
        tvNum.setText(item.dj);
        tvAuthor.setText(item.a);
        // TextUtils.isEmpty is true for both null and "", so entries without an image path leave
        // the ImageView untouched.
        if (!TextUtils.isEmpty(item.img)) {
            // Relative image paths are resolved against the image server
            if (!item.img.startsWith("http")) {
                // The resolved URL is written back into the entry, so a later bind of the same
                // entry sees a string starting with http and does not resolve it again.
                item.img = UrlManager.getImg(item.img);
            }
            ImageLoader2.loadImage(item.img, ivImg);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_rank_content_layout;
    }
}
