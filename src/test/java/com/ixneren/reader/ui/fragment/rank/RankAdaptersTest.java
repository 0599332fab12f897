package com.ixneren.reader.ui.fragment.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.beans.entity.RankLeftItem;
import com.ixneren.readerapi.beans.entity.RankTopItem;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rank tab's lists, bound as RankFragment and RankView bind them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> adapter, int orientation) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, orientation, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private int color(int res) {
        return activity.getResources().getColor(res);
    }

    @Test
    public void titleStripMarksTheCheckedCategoryAfterALongerListArrives() {
        List<RankTopItem> first = Arrays.asList(top("1", "畅销榜"), top("2", "新书榜"));
        first.get(0).isCheck = true;
        RankTopAdapter adapter = new RankTopAdapter(activity, first);
        RecyclerView strip = show(adapter, LinearLayoutManager.HORIZONTAL);
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.iv_smooth).getVisibility());

        List<RankTopItem> more = Arrays.asList(top("1", "畅销榜"), top("2", "新书榜"), top("3", "完结榜"), top("4", "字数榜"));
        more.get(3).isCheck = true;
        adapter.setData(more, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, strip.getChildCount());
        TextView checked = (TextView) strip.getChildAt(3).findViewById(R.id.tv_name);
        assertEquals("字数榜", checked.getText().toString());
        assertEquals(color(R.color.rank_horizontal_title_selected_color), checked.getCurrentTextColor());
        assertEquals(View.VISIBLE, strip.getChildAt(3).findViewById(R.id.iv_smooth).getVisibility());
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.iv_smooth).getVisibility());
    }

    @Test
    public void subRankListShowsTheCheckedOneAndReportsTaps() {
        RankLeftItem hot = left("11", "总榜"), week = left("12", "周榜");
        week.isCheck = true;
        RankLeftAdapter adapter = new RankLeftAdapter(activity, new ArrayList<>(Arrays.asList(hot, week)));
        final RankLeftItem[] tapped = {null};
        adapter.setOnItemClickListener(new CommonAdapter.ItemClickListener<RankLeftItem>() {
            @Override
            public void onItemClick(RankLeftItem item, View view, int position) {
                tapped[0] = item;
            }
        });
        RecyclerView list = show(adapter, LinearLayoutManager.VERTICAL);
        TextView checked = (TextView) list.getChildAt(1);
        assertEquals("周榜", checked.getText().toString());
        assertEquals(color(R.color.rank_horizontal_title_selected_color), checked.getCurrentTextColor());
        assertEquals(color(R.color.white), ((ColorDrawable) checked.getBackground()).getColor());
        assertEquals(color(R.color.bg_rank_color), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        list.getChildAt(0).performClick();
        assertSame(hot, tapped[0]);
    }

    @Test
    public void bookRowsShowTheBookAndReportTheTappedPosition() {
        CommonParams.setServerUrl("http://books.test");
        BookContentObj book = new BookContentObj();
        book.bid = "1001";
        book.n = "山海行";
        book.a = "林舟";
        book.dj = "98765";
        book.i1 = "少年出山";
        book.img = "/img/cover/1001.png";
        EasyRecyclerView list = new EasyRecyclerView(activity);
        RankContentAdapter adapter = new RankContentAdapter(activity, new ArrayList<>(Arrays.asList(book, new BookContentObj())));
        final int[] tapped = {-1};
        adapter.setOnItemClickListener(new BaseEasyAdapter.EasyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped[0] = position;
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecyclerView) {
                rows = (RecyclerView) list.getChildAt(i);
            }
        }
        View row = rows.getChildAt(0);
        assertEquals("山海行", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("林舟", ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("98765", ((TextView) row.findViewById(R.id.tv_hot_num)).getText().toString());
        assertEquals("少年出山", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("http://books.test/img/cover/1001.png", book.img);
        rows.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
    }

    private static RankTopItem top(String id, String name) {
        RankTopItem item = new RankTopItem();
        item.id = id;
        item.name = name;
        return item;
    }

    private static RankLeftItem left(String id, String name) {
        RankLeftItem item = new RankLeftItem();
        item.id = id;
        item.name = name;
        return item;
    }
}
