package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.beans.entity.ContentFilterItem;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchFilterTest {

    @Test
    public void choosingAFilterReportsItsPositionAndMarksIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        ArrayList<ContentFilterItem> items = new ArrayList<>();
        String[][] rows = {{"全部", ""}, {"书籍名", "book"}, {"作者名", "author"}};
        for (String[] row : rows) {
            ContentFilterItem item = new ContentFilterItem();
            item.title = row[0];
            item.id = row[1];
            items.add(item);
        }
        final int[] chosen = {-1};
        SearchFilter filter = new SearchFilter(activity);
        filter.setOnFilterSelectedListener(new SearchFilter.OnFilterSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                chosen[0] = position;
            }
        });
        filter.setFilterItems(items);
        filter.showAsDropDown(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) filter.getContentView();
        assertEquals(3, list.getChildCount());
        assertEquals("书籍名", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        list.getChildAt(2).performClick();
        assertEquals(2, chosen[0]);
        assertFalse(filter.isShowing());
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        int selected = activity.getResources().getColor(R.color.search_filter_selected_text_color);
        assertEquals(selected, ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.search_filter_unselected_text_color),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
    }
}
