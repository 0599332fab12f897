/*
 * Shows ranking categories as a horizontal title list above a ViewPager with one RankView page per
 * category. Each view creation calls refresh(true), which requests the titles; success replaces
 * rankItems, selects the first category and builds both adapters, and an error shows a retry
 * layout. Tapping a title and swiping a page both update currentId, the isCheck flags, the title
 * scroll position and IndexActivity's sliding, which is on only for page 0. Both adapters read the
 * shared rankItems list.
 */
package com.ixneren.reader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.fragment.rank.RankTopAdapter;
import com.ixneren.reader.ui.fragment.rank.RankView;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.readerapi.beans.entity.RankTopItem;
import com.ixneren.readerapi.beans.respBody.RankTitlesRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.cysanor.common.dialog.LoadingDialogUtil;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行页面
 *
 */
public class RankFragment extends Fragment implements ViewPager.OnPageChangeListener {


    private static final String TAG = RankFragment.class.getSimpleName();
    private View rootView;
    //viewpager适配器
    private PagerAdapter pagerAdapter;
    //排行的子item
    private List<RankTopItem> rankItems = new ArrayList<>();
    //排行内容的表格页面
    private Map<Integer, RankView> pageViews = new HashMap<>();
    private Context context;
    /**
     * refresh does nothing unless a view exists, because loading touches the views.
     */
    private boolean viewCreated;
    /**
     * Half of the first value from DensityUtil.getScreenSize(), compared with title x positions in
     * scrollTitleTo.
     */
    private float halfWidth;

    /**
     * Stays null when the host is not an IndexActivity; it is used for the loading dialog, for
     * building pages and for sliding control.
     */
    private IndexActivity indexActivity;
    private ViewPager contentPager;
    private RecyclerView titleRecycler;
    private RankTopAdapter titleAdapter;
    private RelativeLayout failureLayout;
    private TextView reloadText;
    //当前id
    private String currentId;

    private LinearLayoutManager titleLayoutManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof IndexActivity) {
            indexActivity = (IndexActivity) context;
        }
    }

    private void loadRankTitles() {
        // The failure layout is hidden for the new attempt, and both callbacks dismiss the dialog.
        LoadingDialogUtil.show(indexActivity);
        failureLayout.setVisibility(View.GONE);
        UrlRequest urlRequest = new UrlRequest(WebParamaters.GET_RANK_TITLES);
        ApiRequest request = new ApiRequest(null, urlRequest, RankTitlesRespBody.class);
        RequestManager.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                RankTitlesRespBody respBody = (RankTitlesRespBody) response.getBody();
                // A null body leaves the old list as it is, but the content is still shown.
                if (respBody != null) {
                    // The list is replaced by the response list; a missing list counts as empty.
                    rankItems = respBody.data != null ? respBody.data : new ArrayList<RankTopItem>();
                    initRankData();
                }
                showContent();
                LoadingDialogUtil.dismiss(indexActivity);
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object ref) {
                LoadingDialogUtil.dismiss(indexActivity);
                failureLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The first category starts out selected; with no categories none is.
     */
    private void initRankData() {
        currentId = rankItems.isEmpty() ? null : rankItems.get(0).id;
        setupTitles();
        setupPager();
    }

    private void setupPager() {
        // The pager adapter is created once per view; later loads only notify it so it reads the
        // new count.
        if (pagerAdapter == null) {
            pagerAdapter = new RankPagerAdapter();
            contentPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }


    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 设置标题
     */
    private void setupTitles() {
        //将已选择的选项标记
        for (int i = 0; i < rankItems.size(); i++) {
            // This only sets flags and never clears them, so callers that change the selection run
            // clearChecked first.
            RankTopItem item = rankItems.get(i);
            if (TextUtils.equals(item.id, currentId)) {
                item.isCheck = true;
            }
        }

        // The title adapter gets the list on first use and after that takes each new list through
        // setData.
        if (titleAdapter == null) {
            titleAdapter = new RankTopAdapter(context, rankItems);
            titleAdapter.setOnItemClickListener(itemClickListener);
            titleRecycler.setAdapter(titleAdapter);
        } else {
            titleAdapter.setData(rankItems, true);
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, which is why onDestroyView drops the adapters and
        // cached pages.
        rootView = inflater.inflate(R.layout.frag_rank_layout, null);
        initViews();
        halfWidth = DensityUtil.getScreenSize().first * 0.5f;
        viewCreated = true;
        // Forces a fresh load of titles for each new view.
        refresh(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // The adapters and pages belong to the old views; the next view gets new ones.
        pagerAdapter = null;
        titleAdapter = null;
        pageViews.clear();
    }

    public void refresh(boolean force) {
        if (viewCreated) {
            reloadData(force);
        }
    }

    /**
     * 加载数据
     *
     * @param force 是否重新加载
     */
    private void reloadData(boolean force) {
        // A forced reload empties the shared list and tells the pager, so stale pages disappear
        // before the request goes out.
        if (force && rankItems != null && !rankItems.isEmpty()) {
            rankItems.clear();
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        //rankItems为空就重新获取
        if (rankItems == null || rankItems.isEmpty()) {
            loadRankTitles();
        }
    }

    /**
     * 监听器
     */
    private CommonAdapter.ItemClickListener itemClickListener = new CommonAdapter.ItemClickListener<RankTopItem>() {
        @Override
        public void onItemClick(RankTopItem data, View view, int position) {
            currentId = rankItems.get(position).id;
            clearChecked(rankItems);
            // Moving to a different page also runs onPageSelected, which repeats the selection
            // updates for the same position.
            contentPager.setCurrentItem(position);
            data.isCheck = true;
            scrollTitleTo(position);
            updateSlidingEnabled(position);
            ReportManager.report("2045", "", currentId);
        }
    };

    private void initViews() {
        //初始化标题栏
        titleRecycler = (RecyclerView) findView(R.id.rv_horizontal_title);
        titleLayoutManager = new LinearLayoutManager(context);
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRecycler.setLayoutManager(titleLayoutManager);

        // The scroll listener only calls the superclass method.
        titleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        contentPager = (ViewPager) findView(R.id.vp_content);
        contentPager.addOnPageChangeListener(this);
        //加载失败页面
        failureLayout = (RelativeLayout) findView(R.id.rl_loading_failure);
        reloadText = (TextView) findView(R.id.tv_reset_loading);
        // The retry link hides the content and forces a new title request, which in turn hides the
        // failure layout.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideContent();
                reloadData(true);
            }
        });
        failureLayout.setVisibility(View.GONE);
        // The content stays hidden until the first successful load calls showContent.
        hideContent();//隐藏内容
    }

    /**
     * 显示内容
     */
    private void showContent() {
        titleRecycler.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏内容
     */
    private void hideContent() {
        contentPager.setVisibility(View.GONE);
        titleRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page position is also the index into rankItems, since the pager's count is the list
        // size.
        currentId = rankItems.get(position).id;
        clearChecked(rankItems);
        setupTitles();
        scrollTitleTo(position);
        updateSlidingEnabled(position);
        ReportManager.report("2045", "", currentId);
    }

    /**
     * 通知IndexActivity当前是否为第一页
     *
     * @param position 当前页位置
     */
    private void updateSlidingEnabled(int position) {
        // Sliding in IndexActivity is allowed only while the first ranking page is showing.
        if (position == 0) {
            indexActivity.setSlidingEnabled(true);
        } else {
            indexActivity.setSlidingEnabled(false);
        }
    }

    public boolean isSlidingAllowed() {
        // Also returns true before the pager exists.
        return contentPager == null || contentPager.getCurrentItem() == 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Starts at -1 so the first selection counts as a forward move.
     */
    private int lastPosition = -1;

    /**
     * 滚动到某一个标题
     *
     * @param position 标题位置
     */
    private void scrollTitleTo(int position) {
        // If the title at position isn't laid out, nothing scrolls and lastPosition keeps its old
        // value.
        View child = titleLayoutManager.findViewByPosition(position);
        if (child != null) {
            // When moving forward and the title's left edge is at or past mid-screen, the list
            // scrolls right by 20dp times the position; for example, position 3 scrolls 60dp.
            if (child.getLeft() >= halfWidth && lastPosition < position) {
                titleRecycler.smoothScrollBy((int) DensityUtil.dip2px(context, 20) * position, 0);
            }
            // When moving back and the title's right edge is at or before mid-screen, the list
            // scrolls left by the same amount; at position 0 that amount is 0, so
            // smoothScrollToPosition(0) does the work.
            if (child.getRight() <= halfWidth && lastPosition > position) {
                titleRecycler.smoothScrollBy(-(int) DensityUtil.dip2px(context, 20) * position, 0);
                if (position == 0) {
                    titleRecycler.smoothScrollToPosition(0);
                }
            }
            lastPosition = position;
            LogUtil.info(TAG, "child.getMeasuredWidth() = " + (child.getMeasuredWidth() * position));
        }
    }

    /**
     * 清除选中状态
     *
     * @param list
     */
    private void clearChecked(List<RankTopItem> list) {
        for (int i = 0; i < list.size(); i++) {
            RankTopItem item = list.get(i);
            item.isCheck = false;
        }
    }

    /**
     * Shows one page per entry in rankItems and takes its pages from the pageViews cache.
     */
    private class RankPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return rankItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Reuses the cached page for this position, or creates and caches one, and re-binds it
            // each time.
            RankView view = pageViews.get(position);
            if (view == null) {
                view = new RankView(indexActivity);
                pageViews.put(position, view);
            }
            bindPage(view, position);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, Object object) {
            // The view is removed from the container but kept in pageViews, so it can be reused
            // when the page comes back.
            RankView view = pageViews.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }

        /**
         * 设置页面内容
         */
        private void bindPage(RankView rankView, int position) {
            // Fills the page with the category's subPhb items and selects the category's id.
            RankTopItem topItem = rankItems.get(position);
            rankView.setLeftItems(topItem.subPhb);
            rankView.selectType(topItem.id);
        }
    }
}
