/*
 * Runs the app's home screen: a sliding left menu, five bottom tabs whose fragments are created on
 * first use and then swapped by hide/show, and a bookshelf that supports dragging, reordering and
 * merging books into groups. A group overlay, ShelfGroupLayout, is inflated on demand; whenever it
 * is showing, every drag, lookup and refresh goes to it instead of the bookshelf fragment. A long
 * press enters select mode, which rewires the title bar, shows an option widget and keeps the
 * selection in BookshelfManager's static state until exitSelectMode clears it. Broadcast and
 * MessageCenter messages arrive on MainHandler, which updates red dots, refreshes the shelf and
 * finishes downloads or deletes. The ad dialog is requested only after the update check reports
 * back, and every ad path ends in acknowledgeAdDialog.
 */
package com.ixneren.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.dialog.AddBookDialog;
import com.ixneren.reader.ui.dialog.AdBannerDialog;
import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.DeleteBookDialog;
import com.ixneren.reader.ui.dialog.ExitAlertDialog;
import com.ixneren.reader.ui.dialog.UnusedBookDeleteDialog;
import com.ixneren.reader.ui.fragment.BookshelfFragment;
import com.ixneren.reader.ui.fragment.RankFragment;
import com.ixneren.reader.ui.fragment.ShelfActionListener;
import com.ixneren.reader.ui.fragment.SlideMenuFragment;
import com.ixneren.reader.ui.fragment.WebFragment;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.BookUpdateHelper;
import com.ixneren.reader.ui.util.DownloadTracker;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ImageLoader2;
import com.ixneren.reader.ui.util.MenuGuidePrefs;
import com.ixneren.reader.ui.util.PrefsHelper;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.reader.ui.view.ShelfGroupLayout;
import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.reader.ui.view.drag.BookshelfLayout;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.ui.widget.IndexGuidePopup;
import com.ixneren.reader.ui.widget.IndexSelectOptWidget;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfAddItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.manager.ReaderCacheManager;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.RedDotManager.RedDotCallback;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.manager.ConfigManager;
import com.cysanor.common.manager.UpdateChecker;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.utils.BitmapUtil;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DateCompare;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.TitleBarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tortevio.txtmfdzs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.List;

/**
 * Receives clicks for the five tab views and the light button through onClick, and ad results
 * through the GeneralizeListener callbacks.
 */
public class IndexActivity extends SlidingFragmentActivity implements View.OnClickListener,
    GeneralizeManager.GeneralizeListener {

  /**
   * Each constant's name() is the tag a tab fragment is added under in selectTab, and onCreate
   * looks fragments up by the same tags, so renaming a constant changes what a restored state can
   * find.
   */
  enum Tab {
    BOOKSHELF, BOUTIQUE, FREE, RANK, CLASSIFY
  }

  private static final String TAG = IndexActivity.class.getSimpleName();

  /**
   * The fragment now shown in the content area. selectTab, onBackPressed, findItemView and the
   * bookshelf tab's click counter all compare it by identity against the tab fragment fields.
   */
  private Fragment currentFragment;

  /**
   * Each tab fragment stays null until selectTab first picks its tab; after that the same instance
   * is hidden and shown again rather than recreated.
   */
  private BookshelfFragment bookshelfFragment;
  private WebFragment freeFragment;
  private WebFragment classifyFragment;
  private WebFragment boutiqueFragment;
  private RankFragment rankFragment;

  private View bookshelfTab;
  private View boutiqueTab;
  private View freeTab;
  private View rankTab;
  private View classifyTab;
  /**
   * The tab view that is currently highlighted; selectTab clears its selected state before
   * choosing the next one.
   */
  private View selectedTab;
  private View newTip;

  /**
   * Both receivers are registered at the end of initData and unregistered in onDestroy only when
   * non-null.
   */
  private NetStateBroadcastReceiver netStateReceiver;
  private BroadcastReceiver messageReceiver;
  private SlideMenuFragment leftMenuFragment;
  private ShareHelper shareHelper;
  private ImageView lightButton;

  /**
   * Pixels the active grid scrolls on each scrollUp or scrollDown call while an item is dragged
   * near an edge; initData sets it to 20 dp, rounded.
   */
  private int dragOffset = 0;
  private boolean selectMode = false;
  /**
   * Set by onItemMoved and mergeItems during a drag; onDragEnd reads it to decide whether covers
   * and shelf order need saving, then resets it to false.
   */
  private boolean shelfChanged = false;

  // 书架主容器
  private BookshelfLayout bookshelfLayout;
  private MainHandler handler;
  /**
   * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
   * closes the activity.
   */
  private long lastBackPressTime;
  private TitleBarView titleBar;
  private IndexSelectOptWidget selectOptWidget;
  private ShelfGroupLayout shelfGroupLayout;

  private boolean menuGuideShown = false;
  /**
   * Set true in onCreate; shouldShowAd needs it to let an unclicked ad through.
   */
  private boolean firstResume = false;

  private BookshelfManager bookshelfManager;
  private SlidingMenu slidingMenu;
  /**
   * Request key returned by loadAdKey; onGeneralizeLoaded drops results whose key differs, and
   * onDestroy cancels the request with it.
   */
  private String adKey;
  private AdBean adBean;
  private IndexGuidePopup guidePopup;
  /**
   * Last avatar image delivered to imageLoadListener; refreshAvatar reuses it while it is not
   * recycled instead of loading again.
   */
  private Bitmap avatarBitmap;
  /**
   * Current scale and translation of the content view, computed from the slide fraction in
   * applySlideScale.
   */
  private float contentScale = 0.0f;
  private float contentTranslation = 0.0F;
  /**
   * Timestamp and count for repeated taps on the already selected bookshelf tab; see the bookshelf
   * case in onClick.
   */
  private long lastTabClickTime = 0;
  private int tabClickCount = 0;

  /**
   * Runs when the delete dialog is confirmed and deletes every selected book, with or without its
   * cache. The loading indicator shown here is dismissed later, when MainHandler receives one of
   * the messages that call dismissLoading.
   */
  private DeleteBookDialog.DeleteConfirmListener deleteListener = new DeleteBookDialog.DeleteConfirmListener() {

    @Override
    public void onConfirm(boolean withCache) {
      showLoading(getString(R.string.deleting));
      BookShelfManager.getInstance().deleteBooks(BookshelfManager.getSelectedBooks(), withCache);
    }
  };

  /**
   * Installed on the group layout only. A long press acts only when the group is not animating and
   * is showing, so presses that arrive while it is hidden or mid-animation are consumed but
   * ignored.
   */
  private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
      boolean animating = shelfGroupLayout != null && shelfGroupLayout.isAnimating();

      if (!animating && (shelfGroupLayout == null || shelfGroupLayout.isShowing())) {
        final ShelfItem item = (ShelfItem) parent.getAdapter().getItem(position);
        onItemLongClicked(item);
      }

      // Always true, so a long press never also produces an ordinary item click.
      return true;
    }
  };

  /**
   * Installed on the group layout; forwards taps to onItemClicked, which also serves the bookshelf
   * fragment's taps.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ShelfItem item = (ShelfItem) parent.getAdapter().getItem(position);

      onItemClicked(item, (BookshelfItemView) view);
    }
  };

  /**
   * Bridges drag events from BookshelfLayout and the group layout to whichever grid is active.
   * Each method checks the group layout first and falls back to the bookshelf fragment when the
   * group is absent or hidden.
   */
  private BookshelfItemDragListener dragListener = new BookshelfItemDragListener() {

    @Override
    public int getTopBound() {

      int[] location = null;
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        location = shelfGroupLayout.getLocationInWindow();
      } else if (bookshelfFragment != null) {
        location = bookshelfFragment.getGridLocationInWindow();
      }

      // Window y of the active grid's top edge, or 0 when neither grid is available.
      return location != null ? location[1] : 0;
    }

    // Bottom edge is the grid's window y plus its height; for example a grid at y 200 that is 1000
    // px tall gives 1200. Returns 0 when there is no grid.
    @Override
    public int getBottomBound() {
      int y = 0;
      int[] location = null;
      int height = 0;
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        location = shelfGroupLayout.getLocationInWindow();
        height = shelfGroupLayout.getGridViewHeight();
      } else if (bookshelfFragment != null) {
        location = bookshelfFragment.getGridLocationInWindow();
        height = bookshelfFragment.getGridHeight();
      }
      if (location != null) {
        y = location[1] + height;
      }

      return y;
    }

    // scrollUp passes -dragOffset and scrollDown passes +dragOffset as the first argument of
    // scrollGridBy, with 0 as the second.
    @Override
    public void scrollUp() {
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        shelfGroupLayout.scrollGridBy(-dragOffset, 0);
      } else if (bookshelfFragment != null) {
        bookshelfFragment.scrollGridBy(-dragOffset, 0);
      }

    }

    @Override
    public void scrollDown() {
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        shelfGroupLayout.scrollGridBy(dragOffset, 0);
      } else if (bookshelfFragment != null) {
        bookshelfFragment.scrollGridBy(dragOffset, 0);
      }

    }

    // Dragging a book out of an open group closes the group, detaches the drag view and removes
    // the book from the group into the main shelf. The new drag view is looked up 50 ms later,
    // after the fragment has had a chance to build a view for the moved book; an immediate lookup
    // could return no view.
    @Override
    public void moveOutOfGroup(final ShelfItem item) {
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        if (bookshelfFragment != null) {
          shelfGroupLayout.hide();
          bookshelfLayout.setDragView(null);
          ShelfGroup groupItem = shelfGroupLayout.getShelfGroup();
          bookshelfFragment.removeFromGroup(groupItem, item);
          handler.postDelayed(new Runnable() {

            @Override
            public void run() {
              BookshelfItemView dragView = bookshelfFragment.getItemView(item);
              bookshelfLayout.setDragView(dragView);
            }
          }, 50L);
        }
      }
    }

    @Override
    public BookshelfItemDragModel createDragModel(ShelfItem item, int x, int y) {
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        return shelfGroupLayout.moveItemTo(item, x, y);
      } else if (bookshelfFragment != null) {
        return bookshelfFragment.moveItem(item, x, y);
      }
      // Null when neither the group layout nor the bookshelf fragment can take the move.
      return null;
    }

    // Ends a drag by clearing the dragging item and bringing back the option widget, which appears
    // only in select mode. The group cover is re-rendered only when the order actually changed.
    // The fragment is told whether to persist through the shelfChanged flag, and the flag is reset
    // for the next drag.
    @Override
    public void onDragEnd(ShelfItem item) {
      BookshelfManager.setDraggingItem(null);
      showOptWidget();

      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        shelfGroupLayout.clearPendingCallbacks();
        shelfGroupLayout.refresh();
        if (shelfChanged) {
          BookCoverRenderer.render(shelfGroupLayout.getShelfGroup());
        }
      }
      if (bookshelfFragment != null) {
        bookshelfFragment.finishDrag(shelfChanged);
      }
      shelfChanged = false;
    }

    // Each drag update cancels the active grid's pending callbacks so queued work does not run
    // against a layout that is changing.
    @Override
    public void onDragUpdate() {
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        shelfGroupLayout.clearPendingCallbacks();
      } else if (bookshelfFragment != null) {
        bookshelfFragment.cancelPendingCallbacks();
      }
    }

    // Applies a reorder in the active grid and then re-targets the drag view to the item's new
    // slot.
    @Override
    public void onItemMoved(int from, int to) {
      try {
        BookshelfItemView dragView = null;

        if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
          List<ShelfItemBook> list = shelfGroupLayout.getShelfGroup().getData();
          // Remove then insert moves one element: with [A,B,C,D], from 0 to 2 gives [B,C,D] after
          // removal, then [B,C,A,D] after insertion.
          list.add(to, list.remove(from));
          shelfGroupLayout.setItems(list, selectMode);
          dragView = shelfGroupLayout.getItemViewAt(to);
        } else if (bookshelfFragment != null) {
          dragView = bookshelfFragment.swapItems(from, to);
        }

        bookshelfLayout.setDragView(dragView);
      } catch (Exception e) {
        e.printStackTrace();
      }
      shelfChanged = true;
    }

    @Override
    public BookshelfItemView findItemView(ShelfItem item) {
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        return shelfGroupLayout.getChildView(item);
      } else if (bookshelfFragment != null) {
        return bookshelfFragment.getItemView(item);
      }
      return null;
    }

    // Computes the window position of an item's cell. A visible item uses its own child view.
    @Override
    public Point getItemLocation(ShelfItem item) {
      BookshelfGridView gridView = null;
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        gridView = shelfGroupLayout.getGridView();
      } else if (bookshelfFragment != null) {
        gridView = bookshelfFragment.getGridView();
      }

      int position = gridView.getPosition(item);
      View selectedView;

      int verticalOffset = 0;
      int horizontalOffset = 0;
      if (position >= gridView.getFirstVisiblePosition() && position <= gridView.getLastVisiblePosition()) {
        selectedView = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
      } else {
        selectedView = gridView.getChildAt(0);

        verticalOffset = (position - gridView.getFirstVisiblePosition()) / gridView.getNumColumns();
        horizontalOffset = position % gridView.getNumColumns();
      }
      int[] loc = new int[2];
      selectedView.getLocationInWindow(loc);
      // From KITKAT on, the status bar height is added to y.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        loc[1] += DensityUtil.getStatusBarHeight(IndexActivity.this);
      }
      int x = loc[0] + selectedView.getWidth() * horizontalOffset;
      int y = loc[1] + selectedView.getHeight() * verticalOffset;

      return new Point(x, y);

    }

    // Merging happens only on the main shelf. Inside an open group the call does nothing, and
    // shelfChanged is set only when a merge is passed on to the fragment.
    @Override
    public void mergeItems(ShelfItem one, ShelfItem two) {
      if (shelfGroupLayout == null || !shelfGroupLayout.isShowing()) {
        if (bookshelfFragment != null) {
          shelfChanged = true;
          bookshelfFragment.mergeItems(one, two);
        }
      }
    }

    // The dragged item must not be a group, the target must be a group or a book, and the group
    // overlay must not be showing. For example a book dropped on a book gives true, and a group
    // dropped on a book gives false.
    @Override
    public boolean canMerge(ShelfItem one, ShelfItem two) {
      if (shelfGroupLayout == null || !shelfGroupLayout.isShowing()) {
        if (!(one instanceof ShelfGroup) && ((two instanceof ShelfGroup) || (two instanceof ShelfItemBook))) {
          return true;
        }
      }
      return false;
    }
  };
  /**
   * 侧滑菜单跳转书城的监听器
   */
  private AddBookDialog.OnGotoBookStoreListener menuListener = new AddBookDialog.OnGotoBookStoreListener() {

    @Override
    public void onGotoBookStore() {
      if (!slidingMenu.isSecondaryMenuShowing()) {
        selectTab(Tab.BOUTIQUE);
      }
    }
  };
  private SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

    @Override
    public void onStart() {
    }

    // Maps the share platform to an event code and reports it; platforms not listed report an
    // empty code. stCode is not examined, so the report is sent for every completion callback.
    @Override
    public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
      String eventCode = "";
      switch (platform) {
      case QQ:
        eventCode = "1-33";
        break;
      case QZONE:
        eventCode = "1-31";
        break;
      case WEIXIN_CIRCLE:
        eventCode = "1-30";
        break;
      case SINA:
        eventCode = "1-32";
        break;
      case WEIXIN:
        eventCode = "1-29";
        break;
      case SMS:
        eventCode = "1-34";
        break;
      default:
        break;
      }
      ReportManager.report("2001", eventCode, null);
    }
  };
  private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    // Ignores results that arrive while the activity is finishing or as recycled bitmaps;
    // otherwise it stores the image and redraws the title bar avatar.
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      if (isFinishing() || loadedImage == null || loadedImage.isRecycled()) {
        return;
      }
      avatarBitmap = loadedImage;
      refreshAvatar();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
  };

  /**
   * 书架到阅读界面的跳转监听器
   */
  private ShelfActionListener shelfFragmentListener = new ShelfActionListener() {

    @Override
    public void onItemClick(ShelfItem item, BookshelfItemView view) {
      IndexActivity.this.onItemClicked(item, view);
    }

    @Override
    public void onItemLongClick(ShelfItem item) {
      IndexActivity.this.onItemLongClicked(item);
    }
  };

  /**
   * Blocks menu sliding while a web tab page is loading and restores it when loading ends. Only
   * the three web tabs get this listener.
   */
  private WebFragment.WebLoadListener tabFragmentListener = new WebFragment.WebLoadListener() {

    @Override
    public void onLoadChanged(boolean loading) {
      slidingMenu.setSlidingEnabled(!loading);
    }
  };

  private static final String EXTRA_MENU = "show_sub_menu";
  private static final String EXTRA_URL = "show_url";

  /**
   * Builds the intent that brings this screen forward. Extras are added only when non-empty, and
   * handleIntent reads them in both onCreate and onNewIntent.
   */
  public static Intent createIntent(Context context, String flag, String url) {
    Intent intent = new Intent(context, IndexActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (!TextUtils.isEmpty(flag)) {
      intent.putExtra(EXTRA_MENU, flag);
    }
    if (!TextUtils.isEmpty(url)) {
      intent.putExtra(EXTRA_URL, url);
    }
    return intent;
  }

  public static Intent createIntent(Context context) {
    return createIntent(context, null, null);
  }

  /**
   * handler must exist before initData, which registers it with MessageCenter and posts the intent
   * handling on it. setBehindContentView must come before initSlidingMenu, which puts the menu
   * fragment into R.id.leftMenu.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_index_layout);

    slidingMenu = getSlidingMenu();
    setBehindContentView(R.layout.left_menu_layout);

    handler = new MainHandler(this);

    // 恢复状态时先隐藏已存在的标签页
    if (savedInstanceState != null) {
      Fragment shelf = getSupportFragmentManager().findFragmentByTag(Tab.BOOKSHELF.name());
      if (shelf != null) {
        getSupportFragmentManager().beginTransaction().hide(shelf).commitAllowingStateLoss();
      }

      Fragment boutique = getSupportFragmentManager().findFragmentByTag(Tab.BOUTIQUE.name());
      if (boutique != null) {
        getSupportFragmentManager().beginTransaction().hide(boutique).commitAllowingStateLoss();
      }

      Fragment free = getSupportFragmentManager().findFragmentByTag(Tab.FREE.name());
      if (free != null) {
        getSupportFragmentManager().beginTransaction().hide(free).commitAllowingStateLoss();
      }

      Fragment rank = getSupportFragmentManager().findFragmentByTag(Tab.RANK.name());
      if (rank != null) {
        getSupportFragmentManager().beginTransaction().hide(rank).commitAllowingStateLoss();
      }

      Fragment classify = getSupportFragmentManager().findFragmentByTag(Tab.CLASSIFY.name());
      if (classify != null) {
        getSupportFragmentManager().beginTransaction().hide(classify).commitAllowingStateLoss();
      }
    }

    firstResume = true;
    initData();
    GeneralizeManager.getInstance().addListener(this);
    checkUpdate();
  }

  /**
   * The ad key is requested only when the checker's callback reports finish as false.
   */
  private void checkUpdate() {
    UpdateChecker checker = UpdateChecker.getInstance();
    checker.setListener(new UpdateChecker.OnCheckListener() {
      @Override
      public void onChecked(boolean finish) {
        if (!finish) {
          loadAdKey();
        }
      }
    });
    checker.check(true);
  }

  /**
   * Sets up managers, views and the sliding menu, which also selects the first tab, before reading
   * the launch intent. The two broadcast receivers are registered last.
   */
  private void initData() {
    bookshelfManager = new BookshelfManager(this, BookShelfManager.getInstance());

    GlobalApp.getInstance().initPush(this, false);
    GlobalApp.getInstance().setMainActivity(this);

    // For example a density of 3.0 gives 3.0 * 20 + 0.5 = 60.5, which truncates to 60 px.
    dragOffset = (int) (getResources().getDisplayMetrics().density * 20.0F + 0.5f);

    DownloadTracker.getInstance().register(this);

    initViews();
    initSlidingMenu();

    refreshRedDot();

    MessageCenter.register(handler);

    handleIntent(getIntent());

    // 3. 注册广播接收器
    messageReceiver = new MessageCenter.MessageReceiver();
    registerReceiver(messageReceiver, new IntentFilter(MessageCenter.getAction()));

    // 4，注册网络状态广播接收器
    netStateReceiver = new NetStateBroadcastReceiver();
    registerReceiver(netStateReceiver, new IntentFilter(NetStateBroadcastReceiver.ACTION));
  }

  private void initViews() {

    bookshelfLayout = (BookshelfLayout) findViewById(R.id.index_main_layout);
    bookshelfLayout.setBookshelfItemDragListener(dragListener);

    titleBar = (TitleBarView) findViewById(R.id.index_title_bar);
    titleBar.setTitle(null, false);

    // The left title button has two roles. Outside select mode it toggles the side menu; in select
    // mode it toggles select-all.
    titleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {

      @Override
      public void onActionClick() {

        IntentNavigator.openSearch(IndexActivity.this);

      }

      @Override
      public void onCenterClick() {

      }

      @Override
      public void onRightClick() {
        if (selectMode) {
          exitSelectMode();
        }
      }

      @Override
      public void onLeftClick() {

        if (!selectMode) {
          if (!slidingMenu.isMenuShowing()) {
            ReportManager.report("2200", "");
            slidingMenu.showMenu();
          } else {
            slidingMenu.showContent();
          }
        }
        // 编辑模式
        else {
          if (bookshelfFragment != null) {
            // The left text shows what the next click will do: after selecting all it reads
            // cancel, and after deselecting it reads select all.
            if (bookshelfFragment.isAllBooksSelected()) {
              bookshelfFragment.deselectAllBooks();
              titleBar.setLeftText(R.string.select_all);
            } else {
              bookshelfFragment.selectAllBooks();
              titleBar.setLeftText(R.string.cancel);
            }
            refreshOptWidget();
          }

          titleBar.hideRedDot();

          titleBar.setRightText(R.string.finish);
        }

      }
    });

    // 根据用户状态显示头像
    refreshAvatar();

    bookshelfTab = findViewById(R.id.index_tab_bookshelf);
    bookshelfTab.setOnClickListener(this);
    boutiqueTab = findViewById(R.id.index_tab_jingpin);
    boutiqueTab.setOnClickListener(this);
    freeTab = findViewById(R.id.index_tab_mianfei);
    freeTab.setOnClickListener(this);

    // The tip on the free tab starts hidden; refreshRedDot shows it when BookshelfManager asks for
    // it.
    newTip = findViewById(R.id.index_tab_xm_tip);
    newTip.setVisibility(View.GONE);

    rankTab = findViewById(R.id.index_tab_paihang);
    rankTab.setOnClickListener(this);
    classifyTab = findViewById(R.id.index_tab_fenlei);
    classifyTab.setOnClickListener(this);

    // Starts hidden; onResume and exitSelectMode show it only under the night reading style.
    lightButton = (ImageView) findViewById(R.id.index_light_btn);
    lightButton.setVisibility(View.GONE);
    lightButton.setOnClickListener(this);
  }

  /**
   * Configures the left menu and installs its fragment, then opens the first tab. A first launch,
   * when hasLaunched is false, opens the boutique tab and later launches open the bookshelf; the
   * launch time is recorded afterward.
   */
  private void initSlidingMenu() {
    slidingMenu.setMode(SlidingMenu.LEFT);
    final int behindOffset = getResources().getDimensionPixelOffset(R.dimen.rv4_left_slide_frame_offset);
    slidingMenu.setBehindOffset(behindOffset);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setRightMenuOffset(0);
    slidingMenu.setFadeEnabled(false);
    slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

      @Override
      public void onOpen() {
        ReportManager.report("2200", "");
        setSlidingEnabled(true);
      }
    });

    // Once the menu closes, sliding stays disabled if the rank tab is current and does not allow
    // sliding.
    slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

      @Override
      public void onClosed() {
        if (currentFragment == rankFragment && !rankFragment.isSlidingAllowed()) {
          setSlidingEnabled(false);
        } else {
          setSlidingEnabled(true);
        }
      }
    });

    slidingMenu.getRootView().setBackgroundResource(R.drawable.bg_sliding_menu);
    // Tracks the first and last positions reported while scrolling in one direction, with
    // Integer.MAX_VALUE as the "none yet" value. onPageSelected reports the direction by comparing
    // the two and then resets both. If nothing was recorded, both values are equal and nothing is
    // reported.
    slidingMenu.setStartScrollListener(new SlidingMenu.OnStartScrolledListener() {

      int firstPosition = Integer.MAX_VALUE;
      int lastPosition = Integer.MAX_VALUE;

      @Override
      public void onStartScroll(int state, float percent, int position, boolean direction) {
        applySlideScale(percent);

        if (direction) {
          if (firstPosition == Integer.MAX_VALUE) {
            firstPosition = position;
          }
          lastPosition = position;
        }

      }

      @Override
      public void onPageSelected(int position) {
        if (lastPosition > firstPosition) {
          ReportManager.report("2008", "2-1", null);
        } else if (lastPosition < firstPosition) {
          ReportManager.report("2008", "2-2", null);
        }

        firstPosition = Integer.MAX_VALUE;
        lastPosition = Integer.MAX_VALUE;
      }
    });

    leftMenuFragment = new SlideMenuFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.leftMenu, leftMenuFragment).commitAllowingStateLoss();

    if (!PrefsHelper.getInstance().hasLaunched()) {
      selectTab(Tab.BOUTIQUE);
    } else {
      selectTab(Tab.BOOKSHELF);
    }

    PrefsHelper.getInstance().setLaunchTime(System.currentTimeMillis());
  }

  /**
   * Leaves select mode, moves the highlight, and creates the tab's fragment on first use. It runs
   * a transaction only when the tab's fragment differs from the current one. Sliding is re-enabled
   * first, and the rank tab may then disable it again.
   */
  private void selectTab(Tab tab) {
    if (selectMode) {
      exitSelectMode();
    }

    if (selectedTab != null) {

      selectedTab.setSelected(false);
    }
    setSlidingEnabled(true);

    Fragment tabFragment = null;
    switch (tab) {
    case BOOKSHELF:
      if (bookshelfFragment == null) {
        bookshelfFragment = new BookshelfFragment();
        bookshelfFragment.setListeners(shelfFragmentListener, dragListener);
      }
      tabFragment = bookshelfFragment;
      selectedTab = bookshelfTab;
      break;
    case BOUTIQUE:
      if (boutiqueFragment == null) {
        boutiqueFragment = new WebFragment();
        boutiqueFragment.setUrl(UrlManager.getBookStoreIndexUrl());
        boutiqueFragment.setWebLoadListener(tabFragmentListener);
      }
      tabFragment = boutiqueFragment;
      selectedTab = boutiqueTab;
      break;
    case FREE:
      if (freeFragment == null) {
        freeFragment = new WebFragment();
        freeFragment.setUrl(UrlManager.getLimitFreeUrl());
        freeFragment.setWebLoadListener(tabFragmentListener);
      }
      tabFragment = freeFragment;
      selectedTab = freeTab;
      break;
    case RANK:
      if (rankFragment == null) {
        rankFragment = new RankFragment();
      }

      if (rankFragment.isSlidingAllowed()) {
        setSlidingEnabled(true);
      } else {
        setSlidingEnabled(false);
      }
      selectedTab = rankTab;

      tabFragment = rankFragment;
      break;

    case CLASSIFY:
      if (classifyFragment == null) {
        classifyFragment = new WebFragment();

        classifyFragment.setUrl(UrlManager.getClassifyUrl());
        classifyFragment.setWebLoadListener(tabFragmentListener);
      }
      tabFragment = classifyFragment;
      selectedTab = classifyTab;
      break;

    default:
      break;
    }

    // Reports the tab choice on every call, including a repeat tap on the tab that is already
    // shown.
    updateTabStat(tab);
    if (selectedTab != null) {
      selectedTab.setSelected(true);
    }

    // The menu is closed without animation, the old fragment is hidden, and the new one is shown
    // if already added or added with the tab name as its tag.
    if (currentFragment != tabFragment && tabFragment != null) {
      if (slidingMenu.isMenuShowing()) {
        slidingMenu.showContent(false);
      }

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      if (currentFragment != null) {
        ft.hide(currentFragment);
      }
      if (tabFragment.isAdded()) {
        ft.show(tabFragment).commitAllowingStateLoss();
      } else {
        ft.add(R.id.index_content_layout, tabFragment, tab.name()).commitAllowingStateLoss();
      }

      currentFragment = tabFragment;
      // Selecting the free tab sends message 4223, which MainHandler's switch maps to
      // refreshRedDot.
      if (Tab.FREE.equals(tab)) {
        Message msg = Message.obtain();
        msg.what = 4223;
        MessageCenter.sendMessage(msg);
      }
    }
  }

  private void updateTabStat(Tab tab) {
    switch (tab) {
    case BOOKSHELF:
      ReportManager.report("2044", "1-1");
      break;
    case BOUTIQUE:
      ReportManager.report("2044", "1-2");
      break;
    case FREE:
      ReportManager.report("2044", "1-3");
      break;
    case RANK:
      ReportManager.report("2044", "1-4");
      break;
    case CLASSIFY:
      ReportManager.report("2044", "1-5");
      break;
    default:
      break;
    }
  }

  /**
   * Only non-positive slide fractions change the content. For example -0.5 gives a scale of 1 +
   * 0.35 * -0.5 = 0.825 and a translation of minus half of 63.64 dp in pixels.
   */
  private void applySlideScale(float percent) {
    if (percent <= 0) {
      contentScale = interpolate(percent, 1, 1.35F);
      contentTranslation = interpolate(percent, 0, DensityUtil.dip2px(getBaseContext(), 63.64F));
      slidingMenu.getContent().setScaleY(contentScale);
      slidingMenu.getContent().setScaleX(contentScale);
      slidingMenu.getContent().setTranslationX(contentTranslation);
    }
  }

  /**
   * Linear interpolation without clamping: fraction 0 yields a, 1 yields b, and values outside 0
   * to 1 extrapolate.
   */
  public Float interpolate(float fraction, Number a, Number b) {
    float v0 = a.floatValue();
    float v1 = b.floatValue();
    return v0 + (v1 - v0) * fraction;
  }

  /**
   * The task red dot is requested only outside select mode, because the title bar's left slot
   * holds select-mode controls. The free-tab tip is refreshed on every call.
   */
  private void refreshRedDot() {
    if (!selectMode) {
      BookshelfManager.requestTaskRedDot(new RedDotCallback() {

        @Override
        public void onLoaded(Object obj) {
          TaskRedDotRespBody taskResp = (TaskRedDotRespBody) obj;
          boolean redDot = taskResp != null && BookshelfManager.hasRedDot(taskResp.states);

          StatReporter.getInstance(IndexActivity.this).report("4");

          if (redDot) {
            titleBar.showRedDot();
          } else {
            titleBar.hideRedDot();
          }
        }
      });
    }

    // 刷新标签页上的提示点
    if (BookshelfManager.shouldShowFreeTip()) {
      newTip.setVisibility(View.VISIBLE);
    } else {
      newTip.setVisibility(View.GONE);
    }
  }

  /**
   * A ViewStub inflates only once, so the null check makes this the single place the group layout
   * is created. All of its click, long-press, drag and selection listeners are wired here.
   */
  private void ensureShelfGroupLayout() {
    if (shelfGroupLayout == null) {
      ViewStub stub = (ViewStub) findViewById(R.id.index_group_stub);
      stub.inflate();
      shelfGroupLayout = (ShelfGroupLayout) findViewById(R.id.index_group_layout);
      shelfGroupLayout.setVisibility(View.GONE);
      shelfGroupLayout.setOnItemLongClickListener(itemLongClickListener);
      shelfGroupLayout.setOnItemClickListener(itemClickListener);
      shelfGroupLayout.setBookshelfItemDragListener(dragListener);
      shelfGroupLayout.setShelfGroupLayoutListener(new ShelfGroupLayout.ShelfGroupLayoutListener() {

        // Selection changes inside the group are mirrored to the shelf adapter and the option
        // widget buttons.
        @Override
        public void onSelectionChanged() {
          if (bookshelfFragment != null) {
            bookshelfFragment.refreshAdapter();
          }
          refreshOptWidget();
        }

        @Override
        public void onGroupRenamed() {
          if (bookshelfFragment != null) {
            bookshelfFragment.refreshAdapter();
          }

        }
      });
    }
  }

  private void refreshOptWidget() {
    if (selectOptWidget != null && selectOptWidget.isShowing()) {
      selectOptWidget.refreshButtons();
    }
  }

  /**
   * The flag and URL are handled 260 ms later on the handler. "right" routes known URLs to their
   * tab or the menu and opens any other URL, "left" opens the menu, "account" opens the account
   * center, and "none" opens a non-empty URL. Any other flag, including none at all, closes the
   * menu and handles the guide state.
   */
  private void handleIntent(final Intent intent) {
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        String flag = intent.getStringExtra(EXTRA_MENU);
        LogUtil.info(TAG, "doForSubMenuMode flag: " + flag);
        if ("right".equals(flag)) {
          String url = intent.getStringExtra(EXTRA_URL);
          if (UrlManager.isBookStoreIndexUrl(url)) {
            selectTab(Tab.BOUTIQUE);
          } else if (UrlManager.isAccountCentUrl(url)) {
            slidingMenu.showMenu(false);
          } else if (UrlManager.isRankingUrl(url)) {
            selectTab(Tab.RANK);
          } else if (UrlManager.isClassifyUrl(url)) {
            selectTab(Tab.CLASSIFY);
          } else if (UrlManager.isLimitFreeUrl(url)) {
            selectTab(Tab.FREE);
          } else {
            IntentNavigator.openUrl(IndexActivity.this, url);
          }
        } else if ("left".equals(flag)) {
          if (!slidingMenu.isMenuShowing()) {
            ReportManager.report("2200", "");
            slidingMenu.showMenu(false);
          }
        } else if ("account".equals(flag)) {
          IntentNavigator.openAccountCenter(IndexActivity.this);
        } else if ("none".equals(flag)) {
          String url = intent.getStringExtra(EXTRA_URL);
          if (!TextUtils.isEmpty(url)) {
            IntentNavigator.openUrl(IndexActivity.this, url);
          }
        } else {
          if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle(false);
          }

          // menuGuideShown limits this to once per activity instance even when new intents keep
          // arriving.
          if (!menuGuideShown && MenuGuidePrefs.getInstance().shouldShowGuide()) {
            menuGuideShown = true;
            MenuGuidePrefs.getInstance().setGuideState("0");
          }

        }
      }
    }, 260);

    // A non-empty notify_key is reported right away, without waiting for the delayed block.
    String key = intent.getStringExtra("notify_key");
    if (!TextUtils.isEmpty(key)) {

      ReportManager.report("2025", "", null);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);

    LogUtil.d("IndexHeaderView", "onNewIntent>>>>");
  }

  /**
   * Every resume re-checks the reading style so the light button matches it, then sends message
   * 4215 to MessageCenter after 200 ms.
   */
  @Override
  public void onResume() {
    super.onResume();

    if (ReadStyle.isNight(ReadSettings.getReadStyle())) {
      lightButton.setVisibility(View.VISIBLE);
    } else {
      lightButton.setVisibility(View.GONE);
    }

    MessageCenter.sendDelayed(Message.obtain(null, 4215), 200);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Checks for the guide each time the window gains focus; whether the guide appears depends only
   * on the shelf config.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // 用户引导页面
    if (hasFocus) {

      showGuideIfNeeded();
    }
  }

  private void showGuideIfNeeded() {
    if (GlobalApp.getInstance().getBookShelfConfig().shouldShowGuide()) {
      if (guidePopup == null) {
        guidePopup = new IndexGuidePopup(this);
      }
      guidePopup.showGuide(titleBar);
    }
  }

  /**
   * 根据Item找到界面中对应的View, 没找到则返回null
   */
  public BookshelfItemView findItemView(ShelfItem target) {
    BookshelfItemView view = null;
    if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
      view = shelfGroupLayout.getChildView(target);
    }
    if ((view == null) && (currentFragment != null && currentFragment == bookshelfFragment)) {
      view = this.bookshelfFragment.getItemView(target);
    }
    return view;
  }

  /**
   * Refreshes whichever grid is visible; the fragment is left alone while a group is showing.
   */
  public void refreshShelf() {
    if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
      shelfGroupLayout.refresh();
    } else {
      if (bookshelfFragment != null) {
        bookshelfFragment.refreshShelfItems();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Requests ads for position 9 only and keeps the key for matching in onGeneralizeLoaded.
   */
  private void loadAdKey() {
    adKey = GeneralizeManager.getInstance().requestGeneralize(new int[] { 9 });
  }

  @Override
  public void onImageCached(String url) {
  }

  @Override
  public void onGeneralizeLoaded(String key, int positionId, List<AdBean> list) {
    // Results for another key or position, or those arriving while finishing, are dropped without
    // acknowledging.
    if (isFinishing() || TextUtils.isEmpty(adKey) || !adKey.equals(key) || positionId != 9) {
      return;
    }

    // Only the first ad of a non-empty list is shown; an empty or null list is acknowledged at
    // once.
    if (list != null && !list.isEmpty()) {
      showAd(list.get(0));
    } else {
      acknowledgeAdDialog();
    }
  }

  @Override
  public void onRankBooksLoaded(List<RankBookInfo> books) {
  }

  /**
   * 显示广告对话框
   */
  public void showAd(AdBean ad) {
    adBean = ad;

    if ("DM".equals(ad.getProvider()) && (shouldShowAd() || isAdAllowed(ad))) {
      Bitmap cachedBitmap = ImageLoader2.getCacheBitmap(ad.getImageUrl(), 0, 0);
      if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
        // The cached image is scaled to the dialog's configured width and height before the dialog
        // gets it.
        final Bitmap scaledBitmap = BitmapUtil.scale(cachedBitmap,
            getResources().getDimensionPixelOffset(R.dimen.shelf_dialog_exit_width),
            getResources().getDimensionPixelOffset(R.dimen.shelf_dialog_exit_height));
        AdBannerDialog banner = AdBannerDialog.newInstance();
        banner.setDismissListener(new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface dialog) {
            acknowledgeAdDialog();
            // The scaled copy belongs to this dialog and is recycled once the dialog is dismissed.
            // cachedBitmap, which is in the cache, is not touched.
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
              scaledBitmap.recycle();
            }
          }
        });
        banner.setData(adBean, scaledBitmap);

        // 统计
        GeneralizeManager.getInstance().reportShow(9, ad);
        banner.show(this);

      } else {
        StatReporter.getInstance(getBaseContext()).report("2", "bitmap 没有被回收");
        acknowledgeAdDialog();
      }
    } else {
      StatReporter.getInstance(getBaseContext()).report("2", "dialog 不符合弹框规则");
      acknowledgeAdDialog();
    }
  }

  /**
   * True only on an activity instance created in this process run, when the stored click flag is
   * not "1".
   */
  private boolean shouldShowAd() {
    String value = ConfigPrefs.getInstance().getString("ad_click_key");
    return (firstResume && !TextUtils.equals("1", value));
  }

  /**
   * The stored value has the form id, "#ad_key#", date. An ad is allowed when nothing is stored,
   * when splitting yields fewer than two parts, when its id differs, or when the stored date is
   * before today's yyyy-MM-dd. For example, stored id A and ad id B gives true; the same id with
   * today's date gives false.
   */
  private boolean isAdAllowed(AdBean ad) {
    String adParam = ConfigPrefs.getInstance().getString("ad_key");
    String today = DateUtil.format(new Date(), "yyyy-MM-dd");
    if (!TextUtils.isEmpty(adParam)) {
      String[] adParams = adParam.split("#ad_key#");
      if (adParams.length > 1) {
        String adId = adParams[0];
        String showDate = adParams[1];
        return !TextUtils.equals(adId, ad.getId()) || DateCompare.isBefore(showDate, today, "yyyy-MM-dd");
      }
    }
    return true;
  }

  /**
   * The handler is unregistered and emptied first, so no queued message reaches views that are
   * being released. Receivers, listeners and helpers are then let go before super.onDestroy.
   */
  @Override
  protected void onDestroy() {

    if (handler != null) {
      MessageCenter.unregister(handler);
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    GeneralizeManager.getInstance().cancelRequest(adKey);
    GeneralizeManager.getInstance().removeListener(this);
    DownloadTracker.getInstance().unregister(this);
    BookUpdateHelper.stopUpdateService(this);
    GlobalApp.getInstance().clearMainActivity();

    if (messageReceiver != null) {
      unregisterReceiver(messageReceiver);
    }
    if (netStateReceiver != null) {
      unregisterReceiver(netStateReceiver);
    }

    AwardManager.getInstance().release();

    if (bookshelfManager != null) {
      bookshelfManager.release();
      bookshelfManager = null;
    }

    if (selectOptWidget != null) {
      selectOptWidget.release();
      selectOptWidget = null;
    }

    if (shelfGroupLayout != null) {
      shelfGroupLayout.release();
      shelfGroupLayout = null;
    }

    if (guidePopup != null) {
      guidePopup.dismiss();
    }

    BookCoverRenderer.clear();

    AdSdkManager.getInstance().release(this);

    super.onDestroy();
    GlobalApp.getInstance().exitApp();
    System.gc();
    System.gc();
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
    case R.id.index_tab_bookshelf:
      // 书架彩蛋逻辑
      if (currentFragment != null && currentFragment == bookshelfFragment) {
        long now = System.currentTimeMillis();
        if (now - lastTabClickTime > 800) {
          tabClickCount = 0;
        } else {
          tabClickCount++;
        }
        lastTabClickTime = now;
        if (tabClickCount == 8) {
          IntentNavigator.startActivity(this, AppInfoActivity.newIntent(this));
          tabClickCount = 0;
        }

      } else {
        // From any other tab this simply switches to the bookshelf.
        selectTab(Tab.BOOKSHELF);
      }
      break;
    case R.id.index_tab_jingpin:
      selectTab(Tab.BOUTIQUE);
      break;
    case R.id.index_tab_mianfei:
      selectTab(Tab.FREE);
      break;
    case R.id.index_tab_paihang:
      selectTab(Tab.RANK);
      break;
    case R.id.index_tab_fenlei:
      selectTab(Tab.CLASSIFY);
      break;
    // Switches reading to day mode and hides the button; onResume shows it again only under the
    // night style.
    case R.id.index_light_btn:
      ReportManager.report("2004", "4-62", null);
      ReadSettings.switchToDayMode();
      toLight();
      lightButton.setVisibility(View.GONE);
      break;

    default:
      break;
    }
  }

  /**
   * The right button queues downloads for the selected books, and the left button does nothing.
   * The dialog is shown on GPRS connections from the option widget's download action.
   */
  private void showDownloadConfirm() {
    ConfirmDialog.newInstance(new ConfirmDialog.OnConfirmListener() {

      @Override
      public void onClick(ConfirmDialog.ConfirmDialogClickedBtn btn) {
        switch (btn) {
        case RIGHT:
          List<ShelfItemBook> items = BookshelfManager.getSelectedBooks();
          for (ShelfItemBook book : items) {
            IBookbase.BookType type = book.getBookType();
            // Only Type_IxneRen books are queued. Other types are silently skipped.
            if (type == IBookbase.BookType.Type_IxneRen && !book.isBaoYueBook()) {

              DownloadTracker.getInstance().download(book.getBookId(), book.getName(), book.getCover(),
                  book.getAuthorName());

            }
          }
          break;
        case LEFT:
          break;
        }
      }
    }, null, getString(R.string.cancel), getString(R.string.txt_check_download), getString(R.string.download_in_2g_tips),
        ConfirmDialog.HopeBtn.RIGHT).show(this);
  }

  /**
   * The share helper is reused across shares; completions come back through shareListener.
   */
  private void shareBook(ShelfItemBook book) {
    IBookbase.BookType type = book.getBookType();
    // Only Type_IxneRen books are shared, and the helper is created on first use.
    if (type == IBookbase.BookType.Type_IxneRen) {
      ReportManager.report("2008", "2-8", null);

      if (shareHelper == null) {
        shareHelper = new ShareHelper(this);
      }
      shareHelper.shareBookWithListener(book, null, shareListener);
    }
  }

  /**
   * 根据用户登录状态展示用户头像
   */
  private void refreshAvatar() {
    if (!selectMode) {
      if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
        titleBar.setLeftRoundImage(avatarBitmap);
      } else {
        titleBar.setLeftDrawable(R.drawable.icon_personal_center);
        loadAvatar();
      }
    }
  }

  /**
   * Loads asynchronously, and only when a non-empty avatar URL exists; the result arrives in
   * imageLoadListener.
   */
  private void loadAvatar() {
    AvatarInfo info = AppSession.getInstance().getAvatarInfo();
    if (info != null && !TextUtils.isEmpty(info.getAvatarUrl())) {
      ImageLoader.getInstance().loadImage(info.getAvatarUrl(), imageLoadListener);
    }
  }

  /**
   * Turns on select mode for the open group and the bookshelf fragment, locks menu sliding and
   * hides the light button before the title bar switches to edit controls.
   */
  private void enterSelectMode() {

    selectMode = true;
    slidingMenu.setSlidingEnabled(false);

    lightButton.setVisibility(View.GONE);
    if (shelfGroupLayout != null) {
      shelfGroupLayout.setSelectMode(selectMode);
    }
    if (bookshelfFragment != null) {
      bookshelfFragment.setEditMode(true);
    }
    titleBar.showEditMode();
    updateSelectTitle();
  }

  /**
   * The left text reflects whether everything is selected; nothing changes while the bookshelf
   * fragment does not exist.
   */
  private void updateSelectTitle() {
    if (bookshelfFragment != null) {
      if (bookshelfFragment.isAllBooksSelected()) {
        titleBar.setLeftText(R.string.cancel);
      } else {
        titleBar.setLeftText(R.string.select_all);
      }

      titleBar.hideRedDot();
      titleBar.setRightText(R.string.finish);
    }
  }

  /**
   * The add tile is ignored. Outside select mode, a pressed book is selected and select mode is
   * entered; inside it, the option widget is hidden for the drag. Either way the drag starts 50 ms
   * later on the item's view from the active grid. onDragEnd brings the widget back.
   */
  private void onItemLongClicked(final ShelfItem info) {
    if (!(info instanceof ShelfAddItem)) {
      ReportManager.report("2008", "2-3", null);
      if (!selectMode) {
        if (info instanceof ShelfItemBook) {

          BookshelfManager.selectBook((ShelfItemBook) info);
        }

        enterSelectMode();
      } else {
        hideOptWidgetIfShown();
      }

      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          BookshelfItemView dragView = null;
          if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
            dragView = shelfGroupLayout.getChildView(info);
          } else if (bookshelfFragment != null) {
            dragView = bookshelfFragment.getItemView(info);
          }
          bookshelfLayout.startDrag(dragView);
        }
      }, 50L);
    }
  }

  /**
   * Taps are ignored while the group layout animates. Groups open the overlay, books go to
   * onBookClicked, and the add tile opens the add-book dialog outside select mode.
   */
  private void onItemClicked(ShelfItem info, BookshelfItemView itemView) {

    boolean animating = shelfGroupLayout != null && shelfGroupLayout.isAnimating();
    if (!animating) {
      if (info instanceof ShelfGroup) {

        final ShelfGroup group = (ShelfGroup) info;

        openGroup(group);
      } else if (info instanceof ShelfItemBook) {
        onBookClicked((ShelfItemBook) info, itemView);
      }

      if (info instanceof ShelfAddItem) {
        if (!selectMode) {
          AddBookDialog.newInstance(menuListener).show(IndexActivity.this);
        }
      }
    }

  }

  /**
   * 书架列表书籍条目被点击后的回调
   * 
   * @param itemView 点击的书籍条目
   */
  private void onBookClicked(ShelfItemBook book, BookshelfItemView itemView) {
    if (selectMode) {
      boolean selected;
      if (BookshelfManager.isSelected(book)) {
        BookshelfManager.unselectBook(book);
        // 取消选中
        selected = false;
      } else {
        BookshelfManager.selectBook(book);
        // 选中
        selected = true;
      }
      itemView.bindItem();
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        shelfGroupLayout.updateItem(book, selected);
        if (bookshelfFragment != null) {
          bookshelfFragment.refreshAdapter();
        }
      } else {
        updateSelectTitle();
      }
      refreshOptWidget();
    } else {
      // Outside select mode the book opens only after two checks. A stored info record first shows
      // the expiry dialog, and a Type_Txt book with no saved file offers deletion instead.
      BookInfoMesg bookInfo = BookShelfManager.getInstance().getBookInfoMesg(book.getBookId());
      if (bookInfo != null) {
        showExpireDialog(book, bookInfo);
      } else if (book.getBookType() == IBookbase.BookType.Type_Txt
          && !BitmapFileSaver.exists(book.getBookId())) {
        showUnusedBookDeleteDialog(book);
      } else {
        bookshelfManager.openBook(book);
      }
    }
  }

  private void showUnusedBookDeleteDialog(ShelfItemBook book) {
    UnusedBookDeleteDialog.newInstance(book).show(IndexActivity.this);
  }

  /**
   * Both buttons open the book. The left one also marks the record to ignore expiry and saves it
   * first.
   */
  private void showExpireDialog(final ShelfItemBook book, final BookInfoMesg info) {

    ConfirmDialog.newInstance(new ConfirmDialog.OnConfirmListener() {

      @Override
      public void onClick(ConfirmDialog.ConfirmDialogClickedBtn btn) {
        switch (btn) {
        case RIGHT:
          bookshelfManager.openBook(book);
          break;
        case LEFT:
          info.setIgnoreExpire(true);
          BookShelfManager.getInstance().updateBookInfoMesg(info);
          bookshelfManager.openBook(book);
          break;
        }
      }
    }, null, getString(R.string.txt_continue_read), getString(R.string.txt_payAndDownload),
        getString(R.string.txt_expire_tips, info.copyRightTime), ConfirmDialog.HopeBtn.RIGHT).show(this);
  }

  /**
   * Only acts in select mode. The widget is inflated from its stub on first use, and its buttons
   * are refreshed on every call.
   */
  private void showOptWidget() {
    if (selectMode) {
      if (selectOptWidget == null) {
        ViewStub stub = (ViewStub) findViewById(R.id.index_select_opt_menu_stub);
        stub.inflate();
        selectOptWidget = (IndexSelectOptWidget) findViewById(R.id.index_select_opt_menu_widget);
        selectOptWidget.setOptListener(new IndexSelectOptWidget.OptListener() {

          @Override
          public void onDetailClick() {
            ReportManager.report("2008", "2-7", null);
            // Detail and delete both stop with a toast when nothing is selected.
            if (BookshelfManager.getSelectedCount() == 0) {
              ToastUtil.show(getString(R.string.please_select_books));
              return;
            }

            BookDetailDialog.newInstance(BookshelfManager.getSelectedBooks()).show(IndexActivity.this);
          }

          @Override
          public void onDeleteClick() {
            ReportManager.report("2008", "2-6", null);
            if (BookshelfManager.getSelectedCount() == 0) {
              ToastUtil.show(getString(R.string.please_select_books));
              return;
            }

            DeleteBookDialog.newInstance(deleteListener).show(IndexActivity.this);
          }

          @Override
          public void onDownloadClick() {
            ReportManager.report("2001", "1-38", null);
            // Wi-Fi and 4G queue eligible books directly, GPRS asks first, and no network shows a
            // toast. Any other state does nothing.
            NetStateManager.NetState netState = NetStateManager.getNetState(IndexActivity.this);
            if (netState == NetStateManager.NetState.NetState_WIFI || netState == NetStateManager.NetState.NetState_4G) {
              List<ShelfItemBook> books = BookshelfManager.getSelectedBooks();
              for (ShelfItemBook book : books) {
                IBookbase.BookType type = book.getBookType();
                if (type == IBookbase.BookType.Type_IxneRen && !book.isBaoYueBook()/* 过滤包月书 */) {

                  DownloadTracker.getInstance().download(book.getBookId(), book.getName(), book.getCover(),
                      book.getAuthorName());
                }
              }
            } else if (netState == NetStateManager.NetState.NetState_GPRS) {
              showDownloadConfirm();
            } else if (netState == NetStateManager.NetState.NetState_NoNet) {
              ToastUtil.show(getString(R.string.txt_no_network_for_download));
            }

          }

          @Override
          public void onShareClick() {
            // Only the first selected book is shared, and only when one exists.
            ShelfItemBook book = BookshelfManager.getSelectedBook(0);
            if (book != null) {
              shareBook(book);
            }
          }
        });
      }

      if (!selectOptWidget.isShowing()) {
        selectOptWidget.show();
      }
      selectOptWidget.refreshButtons();
    }
  }

  private void hideOptWidgetIfShown() {
    if (selectOptWidget != null && selectOptWidget.isShowing()) {
      selectOptWidget.hide();
    }
  }

  /**
   * Makes sure the overlay exists, then shows the group in the current mode.
   */
  private void openGroup(ShelfGroup group) {

    ensureShelfGroupLayout();
    shelfGroupLayout.show(group, selectMode);
  }

  /**
   * selectMode is cleared before refreshAvatar, which does nothing in select mode. The selection
   * is cleared, the option widget hidden, and the light button restored to match the reading
   * style.
   */
  private void exitSelectMode() {
    selectMode = false;

    // 重置左上角
    refreshAvatar();

    titleBar.setTitle(null, false);
    titleBar.setRightVisibility(View.GONE);

    slidingMenu.setSlidingEnabled(true);
    BookshelfManager.clearSelection();
    if (shelfGroupLayout != null) {
      shelfGroupLayout.setSelectMode(selectMode);
    }

    hideOptWidgetIfShown();

    if (ReadStyle.isNight(ReadSettings.getReadStyle())) {
      lightButton.setVisibility(View.VISIBLE);
    } else {
      lightButton.setVisibility(View.GONE);
    }

    if (bookshelfFragment != null) {
      bookshelfFragment.setEditMode(false);
    }
  }

  public void setSlidingEnabled(boolean enabled) {
    slidingMenu.setSlidingEnabled(enabled);
  }

  /**
   * Runs on the main looper and holds the activity only through a SoftReference. Messages that
   * arrive after the activity is gone are dropped.
   */
  static class MainHandler extends Handler {

    private SoftReference<IndexActivity> activityRef;

    public MainHandler(IndexActivity activity) {
      super(Looper.getMainLooper());
      activityRef = new SoftReference<IndexActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      IndexActivity activity = activityRef == null ? null : activityRef.get();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
      case 4097:
        LogUtil.d("zhaolei", "接收到更新消息");
        if (!PrefsHelper.getInstance().isQuietMode()) {
          activity.refreshRedDot();
        }
        break;
      case 4098:
        GlobalApp.getInstance().onNetStateChanged();
        activity.refreshRedDot();
        break;
      case 4100:
      case 4101:
        // Shelf refreshes are skipped during a drag so the adapter is not rebuilt under the
        // dragged view.
        if (!activity.bookshelfLayout.isDragging()) {
          if (activity.bookshelfFragment != null) {
            activity.bookshelfFragment.refreshAdapter();
          }
          if (activity.shelfGroupLayout != null && activity.shelfGroupLayout.isShowing()) {
            activity.shelfGroupLayout.refresh();
          }
        }
        break;
      case 4102:
        // Queued 4102 messages carrying the same obj are removed, so each payload is handled once.
        // The payload must be a two-element String array of book id then book name.
        removeMessages(4102, msg.obj);
        if (msg.obj != null) {
          String[] taskInfo = (String[]) msg.obj;
          if (taskInfo.length == 2) {
            activity.onDownloadFinished(taskInfo[0], taskInfo[1]);
          }
        }
        break;
      case 4103:
        // obj is a String array whose second element is shown as the toast text.
        ToastUtil.show(((String[]) msg.obj)[1]);
        if (!activity.bookshelfLayout.isDragging()) {
          if (activity.bookshelfFragment != null) {
            activity.bookshelfFragment.refreshAdapter();
          }
          if (activity.shelfGroupLayout != null && activity.shelfGroupLayout.isShowing()) {
            activity.shelfGroupLayout.refresh();
          }
        }
        break;
      case 4104:
      case 4105:
        ReaderCacheManager.getInstance().refresh();
        AwardManager.getInstance().refresh();
        break;
      case 4199:
        activity.resetAfterDelete();
        break;
      case 4202:
      case 4210:
        activity.dismissLoading();
        if (activity.shelfGroupLayout != null && activity.shelfGroupLayout.isShowing()) {
          activity.shelfGroupLayout.refresh();
        }
        break;
      case 4206:
        // obj must be a Boolean; true turns push on and false turns it off.
        if ((Boolean) msg.obj) {
          GlobalApp.getInstance().turnOnPush(activity);
        } else {
          GlobalApp.getInstance().turnOffPush(activity);
        }
        break;
      case 4209:
        PrefsHelper.getInstance().setCheckTime(0L);
        break;
      case 4221:
        activity.loadAvatar();
        break;
      case 4222:
        activity.refreshRedDot();
        break;
      case 4223:
        activity.refreshRedDot();
        break;
      case 4227:
        String bookName = (String) msg.obj;
        // obj is the book name, and arg1 is passed through to the notification.
        BookUpdateHelper.showUpdateNotification(activity, activity.getResources().getString(R.string.txt_book_update_yes), bookName, msg.arg1);
        break;

      default:
        break;
      }
    }
  }

  /**
   * Clears the loading indicator and selection, leaves select mode and closes any open group.
   */
  private void resetAfterDelete() {
    dismissLoading();
    BookshelfManager.clearSelection();
    exitSelectMode();
    if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
      shelfGroupLayout.hide();
    }
  }

  /**
   * Shows a finish toast and refreshes the visible grids unless a drag is in progress.
   */
  private void onDownloadFinished(String bookId, String bookName) {

    LogUtil.info("DownloadService", "finish download task ok:" + bookId + "," + bookName);
    ToastUtil.show(getString(R.string.txt_book_download_finish, bookName));

    if (!bookshelfLayout.isDragging()) {
      if (bookshelfFragment != null) {
        bookshelfFragment.refreshAdapter();
      }
      if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
        shelfGroupLayout.refresh();
      }
    }
  }

  /**
   * Back closes an open group first, then leaves select mode. On the bookshelf it shows the exit
   * alert if one exists, or requires a second press. On a web tab it goes back in page history,
   * and when that returns false or another tab is shown it returns to the bookshelf.
   */
  @Override
  public void onBackPressed() {
    if (shelfGroupLayout != null && shelfGroupLayout.isShowing()) {
      shelfGroupLayout.hide();
    } else {
      BookshelfManager.clearSelection();

      if (selectMode) {
        exitSelectMode();
      } else {
        if (currentFragment == null || currentFragment == bookshelfFragment) {
          ExitAlertItem exitAlert = AwardManager.getInstance().getExitAlertItem();
          if (exitAlert != null) {
            ExitAlertDialog.newInstance(exitAlert).show(IndexActivity.this);
          } else {
            long curTime = System.currentTimeMillis();
            // For example, a first press at time t and a second at t + 1500 exits, since t + 2000
            // > t + 1500. A second press at t + 2500 instead starts a new window.
            if (lastBackPressTime + 2000 > curTime) {
              lastBackPressTime = 0;
              ToastUtil.cancel();
              super.onBackPressed();

            } else {
              lastBackPressTime = curTime;
              ToastUtil.show(getResources().getString(R.string.txt_agin_exit_app));
            }
          }
        } else {
          if (currentFragment instanceof WebFragment) {
            if (!((WebFragment) currentFragment).goBack()) {
              selectTab(Tab.BOOKSHELF);
            }
          } else {
            selectTab(Tab.BOOKSHELF);
          }
        }
      }
    }
  }

  /**
   * Tells ConfigManager the ad has been handled. Every outcome of showAd, and every dismiss of its
   * dialog, ends here.
   */
  private void acknowledgeAdDialog() {
    ConfigManager.getInstance().setAdHandled(true);
  }
}
