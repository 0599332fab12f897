/*
 * Overlay that shows the books of one shelf group in a grid panel over a dimmed background. show()
 * loads the group, sets select mode and slides the panel in, and hide() or a tap on the backdrop
 * slides it out. The panel is hidden at once, while the whole layout turns GONE only when the exit
 * animation ends. The group name is an EditText: focusing it enters editing mode, and the OK
 * button renames the group after checking for an empty or duplicate name. In select mode a button
 * toggles select-all and clear-all. Selection changes and renames go out through
 * ShelfGroupLayoutListener, and the grid, adapter and drag calls are passed on to
 * BookshelfGridView and BookshelfAdapter.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.BookshelfManager;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.util.List;

/**
 * 书架分组布局（查看分组书籍）
 */
public class ShelfGroupLayout extends FrameLayout implements View.OnClickListener {
    private View bgView;
    private View groupLayout;
    private TextView selectView;
    private View okView;
    private EditText nameView;
    private BookshelfGridView gridView;
    private BookshelfAdapter adapter;
    /**
     * selectMode controls the select-all button and the adapter's checkboxes. editing is true
     * while the name field has focus and blocks both the backdrop hide and the select toggle.
     */
    private boolean selectMode, editing;
    private Context context;
    private Animation fadeInAnimation, fadeOutAnimation, enterAnimation, exitAnimation;
    private ShelfGroupLayoutListener listener;
    private ShelfGroup shelfGroup;

    /**
     * Runs only when the exit animation ends: the whole layout turns GONE and the group reference
     * is dropped, so until then isShowing() is already false (the panel is GONE) while the view
     * itself is still visible. A show() before the end has made the panel visible again, and then
     * nothing is hidden or dropped.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (groupLayout.getVisibility() == VISIBLE) {
                return;
            }
            setVisibility(GONE);
            shelfGroup = null;
        }
    };

    public ShelfGroupLayout(Context context) {
        super(context);
        init(context);
    }

    public ShelfGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShelfGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editing) {
                    hide();
                }
            }
        });
        LayoutInflater.from(context).inflate(R.layout.wgt_shelf_group_layout, this);

        bgView = findViewById(R.id.wgt_group_bg_view);
        groupLayout = findViewById(R.id.wgt_group_layout);
        LayoutParams panelParams = (LayoutParams) groupLayout.getLayoutParams();
        // The panel fills the width and takes 70% of the screen height, for example 1344 px on a
        // 1920 px screen.
        int height = (int) (GlobalApp.getInstance().getScreenHeight() * 0.7F);
        if (panelParams == null) {
            panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        } else {
            panelParams.width = LayoutParams.MATCH_PARENT;
            panelParams.height = height;
        }
        groupLayout.setLayoutParams(panelParams);

        // Registering a listener makes the title area clickable, so taps there are taken by it
        // rather than reaching the backdrop listener that hides the overlay. onClick has no case
        // for it.
        findViewById(R.id.wgt_group_title_layout).setOnClickListener(this);
        selectView = (TextView) findViewById(R.id.wgt_group_select_view);
        //默认隐藏，切换模式时会显示
        selectView.setVisibility(GONE);
        selectView.setOnClickListener(this);
        nameView = (EditText) findViewById(R.id.wgt_group_name_view);
        // okView is assigned only after this listener, which is fine because focus changes happen
        // after init returns.
        nameView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { //获得焦点
                    editing = true;
                    okView.setVisibility(VISIBLE);
                    // INVISIBLE rather than GONE keeps the select button's space, so the title row
                    // does not shift while editing.
                    selectView.setVisibility(INVISIBLE);
                } else { //失去焦点
                    editing = false;
                    DensityUtil.hideSoftInput(ShelfGroupLayout.this.context, nameView);
                    okView.setVisibility(INVISIBLE);
                    // On losing focus the select button comes back only in select mode.
                    if (selectMode) {
                        selectView.setVisibility(VISIBLE);
                    }
                }
            }
        });
        okView = findViewById(R.id.wgt_group_ok_view);
        okView.setVisibility(INVISIBLE);
        okView.setOnClickListener(this);

        gridView = (BookshelfGridView) findViewById(R.id.wgt_group_gridview);
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),
                gridView.getPaddingRight(), gridView.getPaddingBottom());
        adapter = new BookshelfAdapter(context);
        gridView.setAdapter(adapter);
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wgt_group_select_view:
                // Toggles the whole group: all selected becomes none, anything else becomes all.
                // It then refreshes the button text and grid and notifies the listener, which must
                // have been set beforehand.
                if(selectMode && !editing){//切换模式，文字为全选或者取消
                    if(BookshelfManager.isAllSelected(shelfGroup.getData())){
                        BookshelfManager.clearSelection(shelfGroup.getData());
                    }else{
                        BookshelfManager.selectAll(shelfGroup.getData());
                    }
                    updateSelectButton();
                    adapter.notifyDataSetChanged();
                    listener.onSelectionChanged();
                }
                break;
            case R.id.wgt_group_ok_view:{
                // The name is trimmed, so "  Novels " is compared and saved as "Novels".
                String groupName = nameView.getEditableText().toString().trim();
                if(TextUtils.isEmpty(groupName)){
                    ToastUtil.show(context.getString(R.string.txt_groupname_not_null));
                    break;
                }
                // An unchanged name just ends editing, with no duplicate check or save. Without
                // this the group would match its own name in containsGroupName.
                if(groupName.equals(shelfGroup.getName())){
                    nameView.clearFocus();
                    break;
                }
                // An empty or duplicate name shows a toast and keeps focus, so the user stays in
                // editing mode.
                if(BookShelfManager.getInstance().containsGroupName(groupName)){
                    ToastUtil.show(context.getString(R.string.txt_groupname_aleady_exist));
                    break;
                }
                shelfGroup.setName(groupName);
                BookShelfManager.getInstance().saveGroup(shelfGroup);
                listener.onGroupRenamed();
                nameView.clearFocus();
                break;
            }
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        // The panel goes GONE before the animation starts, so isShowing() turns false at once. The
        // outer layout is hidden later by animationListener.
        groupLayout.setVisibility(GONE);
        if (exitAnimation == null) {
            // Animations are created on first use and reused. Only the exit animation carries the
            // listener that hides the layout.
            exitAnimation = AnimationUtils.loadAnimation(context, R.anim.common_dialog_exit);
            exitAnimation.setDuration(300);
            exitAnimation.setAnimationListener(animationListener);
        }
        // clearAnimation cancels an enter animation that may still be running, so the exit starts
        // from the current state.
        groupLayout.clearAnimation();
        groupLayout.startAnimation(exitAnimation);
        if(fadeOutAnimation == null){
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(300);
        }
        bgView.clearAnimation();
        bgView.startAnimation(fadeOutAnimation);
    }

    /**
     * 显示
     */
    public void show(ShelfGroup group, boolean selectMode) {
        // shelfGroup must be set before setItems, because updateSelectButton reads the group's
        // data in select mode.
        this.selectMode = selectMode;
        this.shelfGroup = group;
        setItems(group.getData(), selectMode);
        // The panel may still be leaving after a hide(), with the layout itself not yet GONE.
        if (!isShowing()) {
            setVisibility(VISIBLE);
            groupLayout.setVisibility(VISIBLE);
            if (enterAnimation == null) {
                enterAnimation = AnimationUtils.loadAnimation(context, R.anim.common_dialog_enter);
                enterAnimation.setDuration(300);
            }
            groupLayout.clearAnimation();
            groupLayout.startAnimation(enterAnimation);
            nameView.setText(group.getName());
            if(fadeInAnimation == null){
                fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setDuration(300);
            }
            bgView.clearAnimation();
            bgView.startAnimation(fadeInAnimation);
        }
    }

    public ShelfGroup getShelfGroup(){
        return shelfGroup;
    }

    /**
     * 设置分组下的书籍数据
     */
    public void setItems(List<ShelfItemBook> items, boolean selectMode) {
        // The adapter gets the same mode as the select button, so the checkboxes and the button
        // stay in step.
        this.selectMode = selectMode;
        updateSelectButton();
        adapter.setItems(items, selectMode);
    }

    private void updateSelectButton() {
        if (selectMode) {
            selectView.setVisibility(View.VISIBLE);
            if (selectMode) {
                // In select mode shelfGroup must be non-null. The text says cancel when every book
                // is selected, otherwise select all.
                if (BookshelfManager.isAllSelected(shelfGroup.getData())) {
                    selectView.setText(R.string.cancel);
                } else {
                    selectView.setText(R.string.select_all);
                }
            }
        } else {
            selectView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置项目长按事件监听器
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        gridView.setOnItemLongClickListener(listener);
    }

    /**
     * 设置项目点击事件监听器
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    /**
     * 设置项目拖拽事件监听器
     */
    public void setBookshelfItemDragListener(BookshelfItemDragListener l) {
        gridView.setBookshelfItemDragListener(l);
    }

    public void setShelfGroupLayoutListener(ShelfGroupLayoutListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        adapter.setSelectMode(this.selectMode);
        // The button is updated only while showing, since shelfGroup is dropped once the overlay
        // has fully hidden.
        if (isShowing()) {
            updateSelectButton();
        }
    }

    public BookshelfAdapter getAdapter() {
        return adapter;
    }

    public BookshelfGridView getGridView() {
        return gridView;
    }

    public BookshelfItemView getChildView(ShelfItem item) {
        return gridView.getChildView(item);
    }

    public BookshelfItemView getItemViewAt(int position) {
        // Looks up the grid child by the adapter's item id for that position, not by the child
        // index, so it works after scrolling.
        return gridView.getViewForId(adapter.getItemId(position));
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isAnimating() {
        Animation animation = groupLayout.getAnimation();
        // True only between start and end of the panel's current enter or exit animation.
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    public boolean isShowing() {
        // Both must be visible: during an exit animation the layout is still VISIBLE but the panel
        // is already GONE.
        return getVisibility() == VISIBLE && groupLayout.getVisibility() == VISIBLE;
    }

    public int[] getLocationInWindow() {
        return gridView.getLocationInWindow();
    }

    public int getGridViewHeight() {
        return gridView.getMeasuredHeight();
    }

    public void scrollGridBy(int dx, int dy) {
        gridView.smoothScrollBy(dx, dy);
    }

    public BookshelfItemDragModel moveItemTo(ShelfItem item, int x, int y) {
        return gridView.moveTo(item, x, y);
    }

    public void clearPendingCallbacks() {
        gridView.removeCallbacksAndMessages();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void updateItem(ShelfItem item, boolean added) {
        // Both arguments are ignored. Only the select-all or cancel text is recomputed from the
        // current group data.
        updateSelectButton();
    }

    /**
     * Calls onDestroy on the grid and nulls it along with the listener and context. Methods that
     * use gridView or the listener would then throw, so call this last.
     */
    public void release() {
        context = null;
        if (gridView != null) {
            gridView.onDestroy();
            gridView = null;
        }
        fadeInAnimation = null;
        fadeOutAnimation = null;
        enterAnimation = null;
        exitAnimation = null;
        listener = null;
    }

    /**
     * onSelectionChanged follows a select-all or clear-all toggle. onGroupRenamed follows a saved
     * rename.
     */
    public interface ShelfGroupLayoutListener {
        void onSelectionChanged();
        void onGroupRenamed();
    }
}
