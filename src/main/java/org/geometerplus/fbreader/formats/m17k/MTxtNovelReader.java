/*
 * Supplies the chapters of an online serialized book to the reader, and downloads a chapter's text
 * in the background before a page turn or jump needs it. The chapter catalogue (myChapters) comes
 * from locally saved volumes or from the network through VolumeManager, and a registered listener
 * replaces it when fresh volume data for this book arrives. Navigation methods first check whether
 * the chapter file exists; if it does not, they run a DoReadAyncTask that fetches it and then
 * calls the inherited navigation through a callback. After a chapter is shown, readChapterSuccess
 * reports it and starts a caching task for the chapters that follow. mChapterList is shared input:
 * each caller refills it right before executing a task, and the task copies it in onPreExecute.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.net.ChapterCache;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.MenuGuidePrefs;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.UploadData;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.BookApiClient;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;

public class MTxtNovelReader extends BasicChapterReader {

	private final static String TAG = MTxtNovelReader.class.getSimpleName();
	private Object mObject = new Object();
	/**
	 * Set only after a catalogue fetched from the network is applied; while it is false,
	 * loadChapterById may reload from the network once for an id it cannot find.
	 */
	private boolean mIsLoadedChaptersFormNet = false;
	/**
	 * Shared list of chapters for the next DoReadAyncTask to fetch. Navigation puts one chapter
	 * here; readChapterSuccess puts up to CHAPTER_PRELOAD_COUNT.
	 */
	private List<Chapter> mChapterList = null;
	private final static int CHAPTER_PRELOAD_COUNT = 3;

	/**
	 * Catalogue load states kept in mChapterStatu. NONE makes loadChapterById start a load,
	 * LOADING and END do not, and notifyFail sets the state back to NONE.
	 */
	public final static int CHAPTER_STATU_NONE = 0;
	public final static int CHAPTER_STATU_LOADING = 1;
	public final static int CHAPTER_STATU_END = 2;

	/**
	 * Receives volume lists for any book and acts only on this reader's book id. It rebuilds the
	 * catalogue and then resolves a placeholder chapter that was opened before the catalogue
	 * existed.
	 */
	private VolumeManager.VolumeChangeListener mVolumeChangeListener = new VolumeManager.VolumeChangeListener() {

		private long mLastTime = 0L;

		@Override
		public void notifyChanged(String bid, List<Volume> volumes, boolean fromCache, int state) {
			if (myBookId.equals(bid)) {
				long nowTime = System.currentTimeMillis();
				// Debounce: a call within one second of the last accepted call is dropped if it
				// brings the same chapter total. Example: two callbacks 300 ms apart, each with
				// 120 chapters while myChapters holds 120, so the second returns here and
				// mLastTime is not updated.
				if ((nowTime - mLastTime) < 1000) {
					int chapter_count = 0;
					if (volumes != null) {
						for (Volume volume : volumes) {
							if (volume.getChapters() != null) {
								chapter_count += (volume.getChapters().size());
							}
						}
					}
					if (chapter_count == MTxtNovelReader.this.myChapters.size()) {
						LogUtil.d(TAG, "mVolumeChangeListener 不要管我，我是打酱油的-->"+chapter_count);
						return;
					}
				}
				mLastTime = nowTime;
				// mLastTime is already updated, so an empty result still counts as an accepted
				// call but leaves the current catalogue as it is.
				if (volumes == null || volumes.isEmpty()) {
					return;
				}
				MTxtNovelReader.this.myChapters.clear();
				for (Volume volume : volumes) {
					if (volume.getChapters() != null) {
						MTxtNovelReader.this.myChapters.addAll(volume.getChapters());
					}
				}
				LogUtil.d(TAG, "mVolumeChangeListener 章节总数：" + MTxtNovelReader.this.myChapters.size());
				mChapterStatu = CHAPTER_STATU_END;
				// mTmpChapter is the placeholder made by loadChapterById. If no chapter is being
				// read yet, the reader moves to the placeholder's id and the placeholder takes the
				// real chapter name. It is cleared only once a reading chapter exists.
				if (mTmpChapter != null) {
					Chapter chapter = null;
					Chapter nowChapter = getReadingChapter();
					LogUtil.d(TAG, "mVolumeChangeListener nowChapter is null 1? " + (nowChapter == null));
					if (nowChapter == null) {
						chapter = gotoChapterById(mTmpChapter.getId());
						LogUtil.d(TAG, "mVolumeChangeListener chapter is null? " + (chapter == null));
						if (chapter != null) {
							mTmpChapter.setName(chapter.getName());
						}
						nowChapter = getReadingChapter();
						LogUtil.d(TAG, "mVolumeChangeListener nowChapter is null 2? " + (nowChapter == null));
						if (nowChapter != null) {
							mTmpChapter = null;
						}
					} else {
						mTmpChapter = null;
					}
					FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
					// chapter is non-null only when gotoChapterById found the placeholder's id
					// above. The title change and repaint are made while holding the view's lock,
					// and readChapterSuccess then starts caching the following chapters.
					if (reader.BookTextView != null && reader.getViewWidget() != null && chapter != null) {
						synchronized (reader.BookTextView) {
							reader.Model.Book.setTitle(chapter.getName());
							reader.getViewWidget().repaintForcely();
						}
						readChapterSuccess(chapter);
					}
				}
			}
		}

		@Override
		public void notifyFail(String bid) {
			if (myBookId.equals(bid)) {
				mChapterStatu = CHAPTER_STATU_NONE;
			}
		}

	};

	public MTxtNovelReader(FBReaderApp reader, ZLFile file) {
		super(reader, file);
		// Each single call on this list is synchronized. The listener registered here is removed
		// again in destory.
		mChapterList = Collections.synchronizedList(new ArrayList(CHAPTER_PRELOAD_COUNT));
		VolumeManager.get().addListener(mVolumeChangeListener);
	}

	@Override
	protected ZLFile createZLFile(String bookId, String bookName, String id, String name) {
		// Chapter files are keyed by book and chapter id; their exists() result decides whether
		// navigation must download first.
		return new ZL17KPlainTxtFile(bookId, bookName, id, name);
	}

	@Override
	public void doFirstChapter() {
		FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
		// There is no chapter before the first, so only a toast is shown.
		reader.BookTextView.toastFirstPage();
	}

	private long mLastDoLastChapterTime;

	@Override
	public void doLastChapter() {
		// Books that are not of type Type_IxneRen close the reader via back. Books of that type
		// open a recommendation page and report the finished book, at most once per second: a
		// second call 400 ms after the first returns at the time check.
		if (myBookModel.Book.File.getShelfBook().getBookType() != IBookbase.BookType.Type_IxneRen) {
			FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
			reader.getAppContext().onBackPressed();
		} else {
			long nowTime = System.currentTimeMillis();
			if (nowTime - mLastDoLastChapterTime < 1000) {
				return;
			}
			mLastDoLastChapterTime = nowTime;
			final FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
			// The page is opened on the main looper. The HTTP report runs on its own thread
			// because Android does not allow network calls on the main thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						IntentNavigator.openUrl(reader.getAppContext(), UrlManager.getRecommendBooksUrl(MTxtNovelReader.this.myBookModel.Book.File
								.getShelfBook().getBookId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ReportManager.report("2003", "3-10",
							MTxtNovelReader.this.myBookModel.Book.File.getShelfBook().getBookId());
					/**
					 * 增加上报书听完一本书的接口请求
					 */
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								HttpReporter.get(UrlManager.getReportUserReadOverOneBookUrl(MTxtNovelReader.this.myBookModel.Book.File
										.getShelfBook().getBookId()));
							} catch (ErrorMsgException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();
				}
			});
		}
	}

	/**
	 * mLoaded stays false while the catalogue loads and becomes true only if loadChapters returns
	 * normally.
	 */
	public void load() throws ErrorMsgException {
		myBookModel.mLoaded = false;
		loadChapters(false);
		myBookModel.mLoaded = true;
	}

	/**
	 * A null list leaves the catalogue untouched; volumes with no chapter list add nothing.
	 */
	private void volumes2Chapters(List<Volume> volumes) {
		if (volumes != null) {
			// Replaces the whole chapter list with the chapters of the volumes.
			myChapters.clear();
			for (Volume volume : volumes) {
				if (volume.getChapters() != null) {
					myChapters.addAll(volume.getChapters());
				}
			}
		}
	}

	private int mChapterStatu = CHAPTER_STATU_NONE;

	/**
	 * Three cases. fromNet true always fetches from the network. fromNet false with a non-empty
	 * catalogue fetches nothing, so lst stays null. fromNet false with an empty catalogue tries
	 * local volumes first and falls back to the network. Any list obtained is applied and saved
	 * back through VolumeManager.
	 */
	private void loadChapters(boolean fromNet) {
		ZLAndroidActivity act = FBReaderApp.Instance().getAppContext();
		synchronized (myChapters) {
			mChapterStatu = CHAPTER_STATU_LOADING;
			VolumeListBean lst = null;
			if (fromNet) {
				lst = VolumeManager.get().fetchVolumes(act, myBookId, "", 0, -1);
			} else if (myChapters.isEmpty()) {
				if (!fromNet) {
					lst = VolumeManager.get().loadLocalVolumes(myBookId);
				}
				// 本地没有目录时从网络获取
				if (lst == null || lst.getVolumes() == null || lst.getVolumes().isEmpty()) {
					lst = VolumeManager.get().fetchVolumes(act, myBookId, "", 0, -1);
					fromNet = true;
				}
			}
			mChapterStatu = CHAPTER_STATU_END;
			if (lst != null && lst.getVolumes() != null) {
				if (fromNet) {
					mIsLoadedChaptersFormNet = true;
				}
				volumes2Chapters(lst.getVolumes());
				VolumeManager.get().saveVolumes(myBookId, lst.getVolumes(), false, lst.getIsRed());
			}
		}
		// fromNet is still false when the catalogue came from local storage or was already filled.
		// An asynchronous refresh is then requested, and its result reaches mVolumeChangeListener.
		// A network fetch made above skips this second request.
		if (!fromNet) {
			// The book type sent with the refresh comes only from the id format, through
			// isMiguBookId.
			ShelfItemBook book = new ShelfItemBook(ShelfItemBook.isMiguBookId(myBookId) ? IBookbase.BookType.Type_Migu
					: IBookbase.BookType.Type_IxneRen);
			book.setBookId(myBookId);
			VolumeManager.get().requestVolumes(act, book, false, true, mVolumeChangeListener);
		}
	}

	/**
	 * A null or empty id returns the first chapter. Any other id is matched by a linear scan. It
	 * returns null when the catalogue is empty or holds no such id, and a found chapter without a
	 * book id gets this reader's id.
	 */
	private Chapter getChapterById(String id) {
		Chapter chapter = null;
		synchronized (myChapters) {
			if (!TextUtils.isEmpty(id)) {
				for (Chapter item : myChapters) {
					if (item.getId().equals(id)) {
						chapter = item;
						break;
					}
				}
			} else {
				if (!myChapters.isEmpty()) {
					chapter = myChapters.get(0);
				}
			}

			if (chapter != null && TextUtils.isEmpty(chapter.getBookId())) {
				chapter.setBookId(getBookId());
			}
		}
		return chapter;
	}

	/**
	 * Placeholder for a chapter asked for by id before any catalogue existed;
	 * mVolumeChangeListener resolves and clears it.
	 */
	private Chapter mTmpChapter;

	/**
	 * An empty id gives the first chapter and starts a local load only when the state is NONE. A
	 * real id with an empty catalogue returns a placeholder at once, named after the book, and the
	 * listener fills it in later. A real id that is missing from a catalogue loaded without the
	 * network forces one network reload and a second lookup. Example: id absent locally, then
	 * loadChapters(true), then the found chapter or null.
	 */
	public Chapter loadChapterById(String id) {
		Chapter chapter = null;
		synchronized (myChapters) {

			if (TextUtils.isEmpty(id)) {
				switch (mChapterStatu) {
				case CHAPTER_STATU_NONE:
					loadChapters(false);
					chapter = getChapterById(id);
					break;
				case CHAPTER_STATU_LOADING:
				case CHAPTER_STATU_END:
					chapter = getChapterById(id);
					break;
				}
			} else {
				if (myChapters.isEmpty()) {
					mTmpChapter = new Chapter();
					mTmpChapter.setBookId(myBookId);
					mTmpChapter.setId(id);
					mTmpChapter.setName(myBookName);
					// A load already running or finished is not started again; the placeholder
					// waits for the listener.
					if (mChapterStatu == CHAPTER_STATU_NONE) {
						loadChapters(false);
					}
					chapter = mTmpChapter;
				} else {
					chapter = getChapterById(id);
					if (chapter == null && mIsLoadedChaptersFormNet == false) {
						loadChapters(true);
						chapter = getChapterById(id);
					}
				}
			}
		}
		return chapter;
	}

	@Override
	public void destory() {
		// Unregisters the listener so VolumeManager no longer calls back into this reader.
		VolumeManager.get().removeListener(mVolumeChangeListener);
	}

	@Override
	public void gotoNextChapter() {
		gotoNextChapter(false);
	}

	/**
	 * Download callback. It calls the base-class step directly, so the override's file check and
	 * download are not run again.
	 */
	private final Runnable doGotoNextChapter = new Runnable() {
		@Override
		public void run() {
			MTxtNovelReader.super.gotoNextChapter();
		}
	};

	/**
	 * Tasks are added before execute and removed when cancelled, when the loading dialog is
	 * dismissed, or in onPostExecute once a live result is handled.
	 */
	private List<AsyncTask> myRunningTasks = new ArrayList<AsyncTask>();

	/**
	 * Runs in two modes. A navigation task fetches one chapter and then runs its callback, shows
	 * the fetched text, or shows an error. A caching task (isCacheChapter) only fetches, and its
	 * onPostExecute does nothing.
	 */
	private class DoReadAyncTask extends AsyncTask<String, String, Boolean> {

		private Chapter mChapter;
		private Runnable mCb;
		private ChapterContent mContent;
		private String errMsg = null;
		private boolean mNetError = false;
		/**
		 * Set by onCancelled or by dismissing the loading dialog; onPostExecute then skips the
		 * callback and content handling.
		 */
		private boolean myIsCanceled = false;
		private boolean mShowLoading;
		private boolean isCacheChapter;
		/** Its own copy of mChapterList, taken in onPreExecute; later tasks refill the shared list. */
		private List<Chapter> mChapters;

		DoReadAyncTask(Chapter chapter, Runnable callback) {
			this(chapter, callback, false, false);
		}

		DoReadAyncTask(Chapter chapter, Runnable runnable, boolean showLoading, boolean cacheChapter) {
			mChapter = chapter;
			mCb = runnable;
			mShowLoading = showLoading;
			isCacheChapter = cacheChapter;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			myIsCanceled = true;
			synchronized (myRunningTasks) {
				myRunningTasks.remove(this);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The return value reflects only the last chapter in mChapters, because each
			// iteration overwrites isFree; earlier chapters are fetched for caching only.
			boolean isFree = false;
			LogUtil.info("READER_LOG", "DoReadAyncTask  doInBackground 下载更多章节 ");

			for (int i = 0; i < mChapters.size(); i++) {

				// 获取缓存章节信息isFree
				isFree = Chapter.hasDownload(myBookId, mChapters.get(i) != null ? mChapters.get(i).getId() : mChapter.getId());

				// 按照APP模式做预加载 ,前3章预加载
				// 如果该章已经下载，就不再做任何预加载
				if (!isFree) {

					try {
						mContent = BookApiClient.forBook(myBookId).fetchChapter(mChapters.get(i) != null ? mChapters.get(i).getId() : mChapter.getId());
						if (mContent != null) {
							// Migu ids: a result with data counts as readable. A result with text
							// only is rebuilt through ChapterCache.buildContent when the shelf
							// book's auto-buy flag is 0, and its data is checked again. In every
							// branch the data is dropped once it has been checked.
							if (ShelfItemBook.isMiguBookId(mContent.getBookId())) {
								if (mContent.getData() != null) {
									isFree = true;
									mContent.setData(null);
								} else {
									if (!TextUtils.isEmpty(mContent.getText())) {
										ShelfItemBook book = BookShelfManager.getInstance().findBook(myBookId);
										if (book != null && book.getAutoBuyNextFlag() == 0) {
											mContent = ChapterCache.buildContent(mContent.getText(), myBookId, mChapters.get(i).getId());
										}
									}
									if (mContent != null) {
										if (mContent.getData() != null) {
											isFree = true;
											mContent.setData(null);
										} else {
											isFree = false;
											mContent.setData(null);
										}
									}
								}
							} else {
								// Other ids: text means the chapter needs to be shown from
								// mContent (false), data alone means readable (true), and neither
								// leaves an error message. Example: text returned, so isFree is
								// false and onPostExecute opens the text.
								if (!TextUtils.isEmpty(mContent.getText())) {
									isFree = false;
									mContent.setData(null);
								} else if (mContent.getData() != null) {
									isFree = true;
									mContent.setData(null);
								} else {
									errMsg = "获取章节内容失败";
								}
							}
						} else {
							errMsg = "获取章节内容失败";
						}
					} catch (NetErrorException e) {
						mNetError = true;
						isFree = false;
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						errMsg = e.getLocalizedMessage();
					}

				}

			}

			return isFree;
		}

		/**
		 * Opens the fetched text when there is any, moves the reading pointer to this chapter,
		 * updates the chapter tips, and rebinds the page-turn animation to this chapter's file and
		 * model.
		 */
		private void doAfterAnimation() {
			if (MTxtNovelReader.this.myApplication != null) {
				ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
				FBView view = (FBView) MTxtNovelReader.this.myApplication.getCurrentView();
				boolean show = false;
				if (mContent != null && activity != null) {
					show = true;
					activity.openBookWithSource(mContent, mChapter.getName());
				}
				gotoChapterById(mChapter.getId());
				view.initChapterTips(myBookId, mChapter, show);
				ZLFile file = createZLFile(myBookId, myBookName, mChapter.getId(), mChapter.getName());
				ZLTextModel model = getModelByFile(file);
				myAnimationManager.setModel(file, model);
			}
			if (mContent != null) {
				mContent = null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isCacheChapter) {
				FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
				if (reader != null) {
					ReadActivity activity = (ReadActivity) reader.getAppContext();
					if (activity != null && !activity.isFinishing()) {
						activity.dismissLoading();
					}
					// Results of cancelled tasks, or tasks whose activity is finishing, are
					// dropped after the loading dialog has been dismissed.
					if (!isCancelled() && !myIsCanceled) {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						synchronized (myRunningTasks) {
							myRunningTasks.remove(this);
						}

						// true means the chapter counts as readable, so the stored navigation
						// callback runs. false is handled in two ways: without a loading dialog,
						// the content is shown after any page-turn animation ends; with one, it is
						// opened or an error is shown.
						if (result) {
							mCb.run();
						} else {
							if (!mShowLoading) {
								if (!myAnimationManager.isAnimating()) {
									doAfterAnimation();
								} else {
									// The animation is still running, so showing the chapter waits
									// until the turn ends.
									myAnimationManager.setTurnPageHookCallBack(new Runnable() {

										@Override
										public void run() {
											doAfterAnimation();
										}
									});
								}
								return;
							}
							// The network-error text replaces any stored message; an unknown-error
							// text is used only if nothing else is set.
							if (mContent == null) {
								if (mNetError) {
									errMsg = GlobalApp.getInstance().getString(R.string.comm_net_error);
								}
								if (TextUtils.isEmpty(errMsg)) {
									errMsg = GlobalApp.getInstance().getString(R.string.txt_unknown_error);
								}
								ToastUtil.show(errMsg);
							} else {
								if (!activity.isFinishing()) {
									activity.openBookWithSource(mContent, mChapter.getName());
								}
							}
							if (mContent != null) {
								mContent = null;
							}
						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs in execute, after the caller has filled mChapterList for this task.
			mChapters = new ArrayList<Chapter>(mChapterList);
			// The loading dialog appears only for navigation tasks that ask for it. Dismissing it
			// marks the task cancelled, so its later result is ignored.
			if (mShowLoading && !isCacheChapter) {
				ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
				if (activity != null) {
					activity.showLoading(activity.getString(R.string.txt_loading), true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							myIsCanceled = true;
							synchronized (myRunningTasks) {
								myRunningTasks.remove(DoReadAyncTask.this);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void gotoNextChapter(boolean showLoading) {
		// Moves on at once when the next chapter's file exists. Otherwise it downloads first and
		// moves on through doGotoNextChapter. With no next chapter, it stops pending page loads
		// and shows an error in the view.
		Chapter nextChapter = getNextChapter();
		if (nextChapter != null) {
			ZLFile file = createZLFile(myBookId, myBookName, nextChapter.getId(), nextChapter.getName());

			if (file.exists()) {
				super.gotoNextChapter();
			} else {
				DoReadAyncTask task = new DoReadAyncTask(nextChapter, doGotoNextChapter, showLoading, false);
				synchronized (myRunningTasks) {
					myRunningTasks.add(task);
				}
				// Must be filled after the task is created and before execute, because
				// onPreExecute copies this list at that point.
				mChapterList.clear();
				mChapterList.add(nextChapter);
				/**
				 * 从缓存中读取多章，目前只读取一章
				 */
				TaskExecutor.getInstance().execute(task, new String[] { "" });
			}
		} else {

			if (myApplication != null) {
				FBView bookTextView = (FBView) myApplication.getCurrentView();
				bookTextView.stopPendingLoadPageData();
				bookTextView.initErrorInfo("章节文件不存在");
			}
		}
	}

	/**
	 * The position is found by indexOf, so equals is used. The last chapter, or a chapter not in
	 * the catalogue, gives null: with 12 chapters, index 11 returns null.
	 */
	private Chapter getNextChapter(Chapter chapter) {
		if (chapter != null && myChapters != null && !myChapters.isEmpty()) {

			int index = myChapters.indexOf(chapter);
			if (index >= 0 && index < (myChapters.size() - 1)) {
				chapter = myChapters.get(index + 1);
			} else {
				chapter = null;
			}

		} else {
			chapter = null;
		}
		return chapter;
	}

	private Chapter mShownChapter;

	@Override
	public void readChapterSuccess(Chapter chapter) {
		if (chapter != null) {
			// 4110 tells the screen the chapter changed (from, to): the banner and the inset follow it.
			if (!chapter.equals(mShownChapter)) {
				MessageCenter.sendMessage(Message.obtain(null, 4110, 1, 0, Pair.create(mShownChapter, chapter)));
			}
			mShownChapter = chapter;
			// Reading logs and the saved list of read chapter ids are written only for non-Migu
			// book ids.
			if (!ShelfItemBook.isMiguBookId(chapter.getBookId())) {
				LogItem item = new LogItem();
				item.setPft("2026");
				item.setDid(chapter.getBookId());
				item.setMsg(chapter.getId());
				ReportManager.reportLogItem(item);

				// 记录所有读过的章节ID，全部上报
				UploadData uploadData = new UploadData();
				uploadData.setChapterid(chapter.getId());
				uploadData.setUploadtype("0");
				uploadData.setSaveTime(System.currentTimeMillis());
				MenuGuidePrefs.getInstance().saveUploadData(uploadData);
			}

			/**
			 * 此处从myChapters中获取下一章数据，做数据预缓存
			 */

			Chapter nextChapter = getNextChapter(chapter);

			/**
			 * 按照APP模式，往后依次预加载
			 */
			mChapterList.clear();
			// Queues up to CHAPTER_PRELOAD_COUNT following chapters, e.g. after chapter 10 of 12
			// only 11 and 12 are queued because getNextChapter returns null past the end.
			for (int i = 0; i < CHAPTER_PRELOAD_COUNT; i++) {
				if (nextChapter != null) {
					mChapterList.add(nextChapter);
					nextChapter = getNextChapter(nextChapter);
				}
			}

			// A caching task: it fetches the queued chapters and shows nothing when it finishes.
			DoReadAyncTask task = new DoReadAyncTask(nextChapter, null, false, true);
			synchronized (myRunningTasks) {
				myRunningTasks.add(task);
			}
			TaskExecutor.getInstance().execute(task, new String[] { "" });
		}
	}

	@Override
	public void gotoPreChapter(final boolean toFirstPage) {
		gotoPreChapter(toFirstPage, false);
	}

	@Override
	public void gotoPreChapter(final boolean toFirstPage, boolean showLoading) {
		Chapter prevChapter = getPreviousChapter();
		if (prevChapter != null) {
			ZLFile file = createZLFile(myBookId, myBookName, prevChapter.getId(), prevChapter.getName());
			if (file.exists()) {
				super.gotoPreChapter(toFirstPage);
			} else {
				Runnable cb = new Runnable() {
					public void run() {
						MTxtNovelReader.super.gotoPreChapter(toFirstPage);
					}
				};
				DoReadAyncTask task = new DoReadAyncTask(prevChapter, cb, showLoading, false);
				synchronized (myRunningTasks) {
					myRunningTasks.add(task);
				}
				mChapterList.clear();
				mChapterList.add(prevChapter);
				/**
				 * 从缓存中读取多章，目前只读取一章
				 */
				TaskExecutor.getInstance().execute(task, new String[] { "" });
			}

		} else {
			if (myApplication != null) {
				FBView bookTextView = (FBView) myApplication.getCurrentView();
				bookTextView.stopPendingLoadPageData();
				bookTextView.initErrorInfo("章节文件不存在");
			}
		}
	}

	@Override
	public void gotoChapter(Chapter chapter, final ZLTextPosition position) {
		// Builds this chapter's file with its start position set to the beginning, then uses the
		// file-based overload.
		ZL17KPlainTxtFile file = new ZL17KPlainTxtFile(myBookId, myBookName, chapter.getId(), chapter.getName());
		file.setBookId(myBookId);
		file.setBookName(myBookName);
		file.setChapterId(chapter.getId());
		file.setChapterName(chapter.getName());
		file.setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
		gotoChapter(file, position);
	}

	@Override
	public void gotoChapter(final ZLFile file, final ZLTextPosition position) {
		// A null file only shows an error. An existing file moves the reading pointer before the
		// base jump. Otherwise a Chapter is built from the file's fields and downloaded without a
		// loading dialog. This branch needs a ZL17KPlainTxtFile because of the casts.
		if (file == null) {
			if (myApplication != null) {
				FBView bookTextView = (FBView) myApplication.getCurrentView();
				bookTextView.stopPendingLoadPageData();
				bookTextView.initErrorInfo("章节文件不存在");
			}
		} else if (file.exists()) {
			gotoChapterById(((ZL17KPlainTxtFile)file).getChapterId());
			super.gotoChapter(file, position);
		} else {
			Runnable cb = new Runnable() {
				public void run() {
					ZL17KPlainTxtFile txtFile = (ZL17KPlainTxtFile) file;
					gotoChapterById(txtFile.getChapterId());
					MTxtNovelReader.super.gotoChapter(file, position);
				}
			};
			ZL17KPlainTxtFile txtFile = (ZL17KPlainTxtFile) file;

			Chapter chapter = new Chapter();
			chapter.setId(txtFile.getChapterId());
			chapter.setName(txtFile.getChapterName());
			chapter.setBookId(txtFile.getBookId());
			DoReadAyncTask task = new DoReadAyncTask(chapter, cb);
			synchronized (myRunningTasks) {
				myRunningTasks.add(task);
			}
			mChapterList.clear();
			mChapterList.add(chapter);
			/**
			 * 从缓存中读取多章，目前只读取一章
			 */
			TaskExecutor.getInstance().execute(task, new String[] { "" });
		}
	}

}
