/*
 * Fills the category list on the left of the rank screen, with one row per category showing its
 * name. A row whose isCheck flag is set gets a white background and the selected text colour.
 * Other rows get the rank background and the unselected colour. The owning view sets the flags and
 * then asks the adapter to repaint.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.widget.TextView;

import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.ixneren.readerapi.beans.entity.RankLeftItem;
import com.tortevio.txtmfdzs.R;

import java.util.List;

public class RankLeftAdapter extends
        CommonAdapter<RankLeftItem> {


    public RankLeftAdapter(Context context,
                           List<RankLeftItem> list) {
        super(context, list, R.layout.frag_rank_left_layout);
    }

    @Override
    public void convert(ItemViewHolder holder,
                                RankLeftItem item, int position) {
        TextView textView = (TextView) holder.getView(R.id.tv_left_name);
        RankLeftItem leftItem = getItem(position);
        textView.setText(leftItem.name);
        // Both branches set the background and the text colour, so a reused row never keeps the
        // highlight of the row it showed before.
        if (leftItem.isCheck) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            textView.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_selected_color));
        } else {
            textView.setBackgroundColor(context.getResources().getColor(R.color.bg_rank_color));
            textView.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_unselected_color));
        }
    }
}
