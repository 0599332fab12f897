/*
 * Runs the launch screen: it handles the incoming link, prepares the logos and an ad, imports
 * bundled books, and then moves on to the reader, the guide or the index. onCreate hands the
 * intent to doForIntent, which may put a book on the shelf and set mNeedOpenBook, starts and binds
 * the chapter download service, and decides first run from the stored version code. AssetLoadTask
 * scans the asset books off the main thread; its completion schedules mAutoJumpRunnable for five
 * seconds after mStartTime and loads the ad. The jump fires from that timer, from the ad being
 * hidden, or, once onPause has set isJump, from the next onRestart or onResume.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.views.GeneralizeExposureListener;
import com.ixneren.generalize.views.GeneralizeView;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.PrefsHelper;
import com.ixneren.reader.util.GuideUtils;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.manager.ReaderCacheManager;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.dns.DnsManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.JsonUtil;
import com.tortevio.txtmfdzs.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashActivity extends AnalyticsSupportedActivity implements View.OnClickListener
{
	/**
	 * BOTTOM_WEIGHT is the share of the screen height below the status bar given to the bottom
	 * strip, LOGO_WEIGHT the share of that strip given to the logo height; with a 1920-pixel
	 * screen and a 60-pixel status bar the strip is round(1860 * 0.17) = 316 and the logo
	 * round(316 * 0.45) = 142 pixels high.
	 */
	private static final float LOGO_WEIGHT = 0.45f, BOTTOM_WEIGHT = 0.17f;
	/**
	 * Shortest time the screen stays up, counted from mStartTime by doAutoDelayedJump.
	 */
	private static final long DEFAULT_DELAY = 5 * 1000L;
	private static final String URL = "url";
	private ImageView mLogoView, mCnLogoView;
	private int mBottomHeight;
	private GeneralizeView mAdLayout;
	private Bitmap mLogoBitmap, mCnLogoBitmap;
	/**
	 * Set once in onCreate and read by AssetLoadTask on its background thread to decide whether
	 * bundled books are imported.
	 */
	private boolean isFirst;
	private AssetLoadTask mInitTask;
	private Handler mHandler;
	private String mUrl;
	private ShelfItemBook mNeedOpenBook;
	/**
	 * Chapter count parsed from the last download link; a failed parse keeps the earlier value,
	 * and it goes back to 0 once the service accepts a download.
	 */
	private int mDownloadChapterCount;
	private IDownloadService mRemoteService;
	private long mStartTime;
	/**
	 * Becomes true on the first onPause and stays true; from then on no timer is pending and
	 * coming back to the screen jumps at once.
	 */
	private boolean isJump;
	private ServiceConnection mRemoteConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mRemoteService = IDownloadService.Stub.asInterface(service);
			// A download link that came before the service was bound is handed over now.
			Uri uri = getIntent().getData();
			if (uri != null && "androidchineseall".equals(uri.getScheme())) doProcessDownloadAction(uri);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mRemoteService = null;
		}
	};

	/**
	 * Picks the next screen in priority order: a book from the intent opens in the reader;
	 * otherwise, with no url, on first run and with guide images present, the guide opens;
	 * otherwise the index tab opens with mUrl, which may be null. Each path then finishes this
	 * activity.
	 */
	private Runnable mAutoJumpRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mNeedOpenBook != null)
			{// 离线阅读模式
				startActivity(ReadActivity.bookIntent(getApplication(), mNeedOpenBook));
			}
			else if (TextUtils.isEmpty(mUrl) && isFirst && GuideUtils.hasGuideImages(FlashActivity.this))
			{
				startActivity(FirstGuideActivity.createIntent(getApplicationContext()));
			}
			else
			{
				IntentNavigator.openIndexTab(FlashActivity.this, mUrl);
			}
			finish();
		}
	};

	private GeneralizeExposureListener generalizeViewListener = new GeneralizeExposureListener()
	{

		@Override
		public void onAdShown(final String source, final boolean fromSdk, int adIndex)
		{
			if ("SDK".equals(source))
			{
			}
		}

		@Override
		public boolean isAdEnabled()
		{
			return true;
		}

		@Override
		public void onAdHidden()
		{
			// Unless the user has already left the screen, a hidden ad drops the timer and jumps
			// at once; after a pause the jump waits for onRestart or onResume instead.
			if (!isJump)
			{
				removeAutoJumpRunnable();
				mAutoJumpRunnable.run();
			}
		}

		@Override
		public void onAdExposed()
		{
		}

		@Override
		public void onAdClicked()
		{
		}

		@Override
		public void onAdFailed(final int adIndex)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without external storage only a dialog is shown, whose button closes the activity; no
		// service, task or timer is started, so no jump happens.
		if (!DensityUtil.isSdCardAvailable())
		{
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.txt_sdcard_no_use)).setNegativeButton(
					getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).create().show();
		}
		else
		{
			// doForIntent returns true unless the intent is a view action with one of the three
			// link schemes it handles; such a plain launch, while the app already tracks more than
			// one activity, just closes this screen.
			final boolean needFinish = doForIntent(getIntent());
			if (GlobalApp.getInstance().getActivities().size() > 1 && needFinish)
			{
				finish();
				return;
			}

			DnsManager.getInstance().setResolveDomains(GlobalApp.getInstance().getResolveDomains());
			startAndBindDownloadService();
			setContentView(R.layout.flash_act);
			mStartTime = System.currentTimeMillis();
			if (TextUtils.isEmpty(GlobalApp.getInstance().getUserAgent()))
			{
				try
				{
					WebView webView = new WebView(GlobalApp.getInstance());
					String userAgent = webView.getSettings().getUserAgentString();
					// 存入Application的全局变量中
					GlobalApp.getInstance().setUserAgent(userAgent + "");
					webView.destroy();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			mAdLayout = (GeneralizeView) findViewById(R.id.flash_ad_layout_view);
			PercentRelativeLayout.LayoutParams generalizeViewLayoutParams = (PercentRelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
			if (generalizeViewLayoutParams != null)
			{
				PercentLayoutHelper.PercentLayoutInfo generalizeViewInfo = generalizeViewLayoutParams.getPercentLayoutInfo();
				if (generalizeViewInfo != null)
				{
					// The ad image gets the full screen width and the height share the layout
					// gives the ad view; a heightPercent of 0.7 on a 1920-pixel screen gives 1344
					// pixels.
					mAdLayout.setImageSize(GlobalApp.getInstance().getScreenWidth(), Math.round(GlobalApp.getInstance().getScreenHeight() * generalizeViewInfo.heightPercent));
				}
			}
			mLogoView = (ImageView) findViewById(R.id.flash_logo_imageview);
			mCnLogoView = (ImageView) findViewById(R.id.cn_logo);
			if (CommonParams.showCnLogo)
			{
				mCnLogoView.setVisibility(View.VISIBLE);
			}
			int statusHeight = DensityUtil.getStatusBarHeight(this);
			mBottomHeight = Math.round((GlobalApp.getInstance().getScreenHeight() - statusHeight) * BOTTOM_WEIGHT);
			resetBottomViews();
			BookShelfManager.getInstance().loadShelf();
			// 初始化读取asset数据任务
			mHandler = new Handler(Looper.getMainLooper());
			// checkIsFirstRun stores the current version as it reads, so only its first call after
			// an install or a version change returns true; the answer is kept in isFirst.
			isFirst = checkIsFirstRun();
			// 初始化推送包
			GlobalApp.getInstance().initPush(this, isFirst);
			if (isFirst)
			{
				GlobalApp.getInstance().getUserInfo().setFirstLaunch(true);
				PrefsHelper.getInstance().setLastTime(0L);
				PrefsHelper.getInstance().setCount(0);
			}
			mInitTask = new AssetLoadTask(this);
			TaskExecutor.getInstance().execute(mInitTask, new String[]{""});
		}
		String url = getIntent().getStringExtra(URL);
		if (!TextUtils.isEmpty(url))
		{
			setUrl(url);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		mStartTime = System.currentTimeMillis();
		if (isJump)
		{
			removeAutoJumpRunnable();
			mAutoJumpRunnable.run();
		}
	}

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Draws the drawable at its intrinsic size into a new bitmap, then returns a filtered copy
	 * scaled by scale on both axes; a 300 by 200 drawable with scale 0.71 gives a 213 by 142
	 * bitmap. The intrinsic size must be positive, as Bitmap.createBitmap rejects zero or negative
	 * sizes.
	 */
	private Bitmap toBitmap(Drawable drawable, float scale)
	{
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return bitmap;
	}

	/**
	 * Sizes the logo to LOGO_WEIGHT of the bottom strip and scales the second logo by the same
	 * factor so both keep their proportions. With a 316-pixel strip and a 300 by 200 logo,
	 * scaledHeight is 142, scale 0.71 and the width 213. When the logo has no drawable, or scale
	 * comes out exactly 1, the second logo keeps its own size.
	 */
	private void resetBottomViews()
	{
		float scale = 1;
		Drawable drawable = mLogoView.getDrawable();
		if (drawable != null)
		{
			int scaledHeight = Math.round(mBottomHeight * LOGO_WEIGHT);
			scale = ((float) scaledHeight) / drawable.getIntrinsicHeight();
			int scaledWidth = Math.round(drawable.getIntrinsicWidth() * scale);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLogoView.getLayoutParams();
			if (params == null)
			{
				params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			}
			else
			{
				params.width = scaledWidth;
				params.height = scaledHeight;
			}
			mLogoView.setLayoutParams(params);
			mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
			mLogoBitmap = toBitmap(drawable, scale);
			mLogoView.setImageBitmap(mLogoBitmap);
		}
		if (mCnLogoView.getVisibility() == View.VISIBLE && scale != 1)
		{
			drawable = mCnLogoView.getDrawable();
			if (drawable != null)
			{
				int scaledHeight = Math.round(drawable.getIntrinsicHeight() * scale);
				int scaledWidth = Math.round(drawable.getIntrinsicWidth() * scale);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCnLogoView.getLayoutParams();
				if (params == null)
				{
					params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
				}
				else
				{
					params.width = scaledWidth;
					params.height = scaledHeight;
				}
				mCnLogoView.setLayoutParams(params);
				mCnLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
				mCnLogoBitmap = toBitmap(drawable, scale);
				mCnLogoView.setImageBitmap(mCnLogoBitmap);
			}
		}
	}

	/**
	 * Being static, the task holds no hidden reference to the activity; the explicit mActivity is
	 * dropped in finishLoading, and mCancelled, set from onDestroy, keeps a late completion from
	 * starting the jump or the ad.
	 */
	static class AssetLoadTask extends AsyncTask<String, Integer, Boolean>
	{
		private FlashActivity mActivity;
		private boolean mCancelled;

		public AssetLoadTask(FlashActivity activity)
		{
			this.mActivity = activity;
			this.mCancelled = false;
		}

		/**
		 * 扫描asset下的book_data文件
		 */
		private Map<String, List<String>> scanAssetBookDirs()
		{
			Map<String, List<String>> dirs = new HashMap<String, List<String>>();
			AssetManager am = mActivity.getAssets();
			try
			{
				// 扫描book_data目录下的文件
				String[] bookFiles = am.list("book_data");
				if (bookFiles != null)
				{
					for (String name : bookFiles)
					{
						if (!name.endsWith(".json"))
						{
							// 认为是目录
							String[] imgs = am.list("book_data/" + name);
							if (imgs != null)
							{
								List<String> list = new ArrayList<String>();
								for (String img : imgs)
								{
									list.add(img);
								}
								dirs.put(name, list);
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return dirs;
		}

		/**
		 * Reads book_data/pack_data.json and, when it lists books, copies each book's asset folder
		 * into the book cache, sorts the books and adds them to the shelf. An I/O error stops the
		 * import with only a log.
		 */
		private void importPackBookData()
		{
			try
			{
				InputStream is = mActivity.getAssets().open("book_data/pack_data.json");
				String json = BitmapFileSaver.readString(is);
				if (json != null)
				{
					PackBookData packBookData = JsonUtil.fromJson(json, FlashActivity.PackBookData.class);
					if (packBookData != null && packBookData.data.size() > 0)
					{
						// 计算时间戳，排序，并保存数据
						long current = System.currentTimeMillis();
						for (int x = 0; x < packBookData.data.size(); x++)
						{
							ShelfItemBook item = packBookData.data.get(x);
							// Stored dates act as offsets from now, so the books keep their
							// relative order; dates 0 and 1000 become now and now plus 1000
							// milliseconds.
							item.setLastReadDate(item.getDate() + current);
							BitmapFileSaver.copyAssets(mActivity.getApplicationContext(), "book_data/" + item.getBookId(),
									com.cysanor.common.GlobalConstants.BOOK_CACHE_DIR + "/" + item.getBookId(), "dir.ski");
						}
						Collections.sort(packBookData.data, BookShelfManager.getInstance().new BookDateComparator());
						// Inserts in reverse of sorted order, presumably so that each insert lands
						// at the front of the shelf and the final order matches the sort; this
						// rests on addBook, which puts each book first.
						for (int x = packBookData.data.size() - 1; x >= 0; x--)
						{
							BookShelfManager.getInstance().addBook(packBookData.data.get(x), true);
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public void setCancelled(boolean cancelled)
		{
			this.mCancelled = cancelled;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			Map<String, List<String>> dirs = scanAssetBookDirs();
			GlobalApp.getInstance().addStringLists(dirs);
			if (mActivity.isFirst)
			{
				importPackBookData();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ret)
		{
			finishLoading(ret);
		}

		/**
		 * Starts the jump timer, then attaches the listener and loads the ad, so a hidden ad can
		 * jump before the timer runs out. The activity reference is cleared whether or not
		 * anything ran.
		 */
		protected void finishLoading(Boolean loaded)
		{
			super.onPostExecute(loaded);
			if (!mCancelled && loaded)
			{
				mActivity.doAutoDelayedJump();
				mActivity.mAdLayout.setGeneralizeViewListener(mActivity.generalizeViewListener);
				mActivity.mAdLayout.load();
			}
			mActivity = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		doForIntent(intent);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Unbinds first, then drops the handler and its callbacks so later removeAutoJumpRunnable
		// or doAutoDelayedJump calls do nothing, and marks the asset task cancelled so its
		// completion skips the jump and the ad.
		unBindDownloadService();
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mInitTask != null)
		{
			mInitTask.setCancelled(true);
			mInitTask = null;
		}
		mUrl = null;
		mNeedOpenBook = null;
		AdSdkManager.getInstance().release(this);
		generalizeViewListener = null;
		// The image views are cleared before the bitmaps they show are recycled.
		if (mCnLogoView != null)
		{
			mCnLogoView.setImageBitmap(null);
		}
		if (mLogoView != null)
		{
			mLogoView.setImageBitmap(null);
		}
		if (mLogoBitmap != null && !mLogoBitmap.isRecycled())
		{
			mLogoBitmap.recycle();
			mLogoBitmap = null;
		}
		if (mCnLogoBitmap != null && !mCnLogoBitmap.isRecycled())
		{
			mCnLogoBitmap.recycle();
			mCnLogoBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected boolean allowNightMode()
	{
		return false;
	}

	/**
	 * 处理传入的参数
	 */
	private boolean doForIntent(Intent intent)
	{
		boolean needCacheUrlAndFinish = true;
		mNeedOpenBook = null;
		Uri uri = intent.getData();
		boolean openMainPage = true;
		if (uri != null)
		{
			String scheme = uri.getScheme();
			String token = null;
			try
			{ // 尝试获取 token
				token = uri.getQueryParameter("token");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			String host = uri.getHost();
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_VIEW))
			{
				if ("file".equals(scheme))
				{
					// Example: the path /sdcard/books/a.txt gives the extension txt, the name a
					// and the full path as book id; a dot found only in a folder name gives an
					// extension containing a slash, which matches neither type.
					String path = Uri.decode(uri.getPath());
					int start = path.lastIndexOf(".");
					if (start != -1)
					{
						IBookbase.BookType type = null;
						if ("txt".equalsIgnoreCase(path.substring(start + 1)))
						{
							type = IBookbase.BookType.Type_Txt;
						}
						else if ("epub".equalsIgnoreCase(path.substring(start + 1)))
						{
							type = IBookbase.BookType.Type_Epub;
						}
						if (type != null)
						{
							mNeedOpenBook = doOfflineRead(path, path.substring(path.lastIndexOf("/") + 1, start), null, type);
						}
					}
					needCacheUrlAndFinish = false;
				}
				else if ("androidchineseall".equals(scheme))
				{
					doProcessDownloadAction(uri);
					needCacheUrlAndFinish = false;
				}
				else if ("androidchineseallh5".equals(scheme))
				{
					if (host.equals("h5"))
					{
						if (!AppSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(token))
						{
							// 缓存token 等待 读取
							ReaderCacheManager.getInstance().setToken(token);
							openMainPage = false;
							mNeedOpenBook = doOfflineRead(uri.getQueryParameter("bookid"), uri.getQueryParameter("bookname"), uri.getQueryParameter("cover"),
									IBookbase.BookType.Type_IxneRen);
						}
						else
						{
							mNeedOpenBook = doOfflineRead(uri.getQueryParameter("bookid"), uri.getQueryParameter("bookname"), uri.getQueryParameter("cover"),
									IBookbase.BookType.Type_IxneRen);
						}
					}
					needCacheUrlAndFinish = false;
				}
			}
		}
		if (openMainPage)
		{// 清空token
			ReaderCacheManager.getInstance().clearToken();
		}
		return needCacheUrlAndFinish;
	}

	/**
	 * Returns null and leaves the shelf alone when bookId is null or empty; otherwise builds a
	 * shelf item stamped as read now and adds or updates it on the shelf.
	 */
	private ShelfItemBook doOfflineRead(String bookId, String bookName, String bookCover, IBookbase.BookType bookType)
	{
		ShelfItemBook shelfItemBook = null;
		if (!TextUtils.isEmpty(bookId))
		{
			shelfItemBook = new ShelfItemBook(bookType);
			shelfItemBook.setBookId(bookId);
			shelfItemBook.setName(bookName);
			shelfItemBook.setLastReadDate(System.currentTimeMillis());
			shelfItemBook.setCover(bookCover);
			BookShelfManager.getInstance().addOrUpdateBook(shelfItemBook);
		}
		return shelfItemBook;
	}

	/**
	 * Starting the service before binding keeps it running after this activity unbinds; a failure
	 * is only logged, and mRemoteService then stays null.
	 */
	private void startAndBindDownloadService()
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), ChapterDownloadManager.class);
			startService(intent);
			bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void unBindDownloadService()
	{
		if (mRemoteService != null && mRemoteConnection != null)
		{
			unbindService(mRemoteConnection);
		}
	}

	/**
	 * 判断是否是第一次启动
	 */
	private boolean checkIsFirstRun()
	{
		int versionCode;
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			versionCode = 1;
			e.printStackTrace();
		}
		String oldVersion = PrefsHelper.getInstance().getString("verCode1");
		int oldCode = -1;
		try
		{
			oldCode = Integer.parseInt(oldVersion);
		}
		catch (Exception e)
		{
		}
		PrefsHelper.getInstance().putString("verCode1", "" + versionCode);
		return versionCode != oldCode;
	}

	/**
	 * Shelves the linked book and starts downloading mDownloadChapterCount chapters when the
	 * service is connected. A missing or non-numeric count leaves the field at its earlier value,
	 * which starts at 0, and a negative count skips the link entirely.
	 */
	private void doProcessDownloadAction(Uri uri)
	{
		String bookId = uri.getQueryParameter("bookid");
		String downloadNum = uri.getQueryParameter("downloadchapterCount");
		String bookName = uri.getQueryParameter("bookName");
		String bookCover = uri.getQueryParameter("cover");
		try
		{
			mDownloadChapterCount = Integer.parseInt(downloadNum);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (mDownloadChapterCount >= 0)
		{
			ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			book.setBookId(bookId);
			book.setName(bookName);
			book.setLastReadDate(System.currentTimeMillis());
			book.setCover(bookCover);
			BookShelfManager.getInstance().addOrUpdateBook(book);
			// The service is bound asynchronously, so on a cold start it is usually still null
			// here; onServiceConnected then hands the download over.
			if (mRemoteService != null)
			{
				try
				{
					mRemoteService.startDownload(bookId, bookName, mDownloadChapterCount);
					mDownloadChapterCount = 0;
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void setUrl(String url)
	{
		this.mUrl = url;
	}

	/**
	 * 延迟自动跳转
	 */
	private void doAutoDelayedJump()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mAutoJumpRunnable);
			long delay = DEFAULT_DELAY - (System.currentTimeMillis() - mStartTime);
			if (delay <= 0)
			{
				mHandler.post(mAutoJumpRunnable);
			}
			else
			{
				mHandler.postDelayed(mAutoJumpRunnable, delay);
			}
		}
	}

	private void removeAutoJumpRunnable()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mAutoJumpRunnable);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (isJump)
		{
			removeAutoJumpRunnable();
			mAutoJumpRunnable.run();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The first pause cancels the timer and sets isJump, so no jump fires while the screen is
		// hidden and a hidden ad no longer jumps.
		if (!isJump)
		{
			removeAutoJumpRunnable();
			isJump = true;
		}
	}

	/**
	 * Target type for JsonUtil.fromJson on pack_data.json; importPackBookData reads, sorts and
	 * shelves its data list.
	 */
	static class PackBookData
	{
		List<ShelfItemBook> data = new ArrayList<ShelfItemBook>();
	}
}
