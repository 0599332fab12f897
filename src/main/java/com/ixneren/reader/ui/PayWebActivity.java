/*
 * Shows a bottom-anchored payment window that either displays a web page or, when launched with a
 * held chapter, a native panel for buying one chapter or a whole book. In chapter mode the chapter
 * is read back from DataHolder after a short delay, and LoadBookTask fills the panel with book
 * details, price and balance. Once the base class reports a successful non-redirect load, the web
 * content is cleared, the panel is shown and LoadChapterTask fetches the chapter again. The pay
 * button either runs BuyChapterTask with the chapter's order id or switches the web view to the
 * recharge page. A chapter that comes back with pay info goes to openChapter, which may record the
 * book on the shelf and then hands off to ReadNavigator.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixneren.net.ChapterCache;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadNavigator;
import com.ixneren.reader.ui.util.ReadNavigator.ReadListener;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.view.WebViewController.JumpedName;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.utils.DataHolder;
import com.tortevio.txtmfdzs.R;

public class PayWebActivity extends BaseWebActivity implements View.OnClickListener {

	/**
	 * Builds a URL-mode intent. Without the chapter extra, onCreate takes the web page branch and
	 * sizes the window from the URL's height parameter.
	 */
	public static Intent createIntent(Context context, String url, String title) {
		Intent intent = createIntent(context, PayWebActivity.class, url, title);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Only a key travels in the intent; the chapter object itself sits in DataHolder until
	 * loadChapterRunnable reads it back with the same key. A null chapter leaves the extra out, so
	 * the activity opens in URL mode instead.
	 */
	public static Intent createChapterIntent(Context context, ChapterContent chapter) {
		Intent intent = createIntent(context, PayWebActivity.class, null, null);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (chapter != null) {
			// The timestamp suffix gives a different key for launches made in different
			// milliseconds.
			String key = "pay_" + System.currentTimeMillis();
			DataHolder.put(key, chapter);
			intent.putExtra("extra_key_chapter", key);
		}
		return intent;
	}

	/**
	 * Set once in onCreate from whether the chapter extra is present. It decides the back
	 * behaviour, whether refresh is allowed, and whether load states are taken over.
	 */
	private boolean chapterMode;
	private TextView titleView;
	private ChapterContent chapter;
	/**
	 * Holds the panel title so handleLoadState can restore it after the web view has shown a page
	 * such as the recharge page, which sets its own title.
	 */
	private String pendingTitle;
	private BookInfo bookInfo;
	private ShelfItemBook shelfBook;
	private LoadBookTask loadBookTask;

	/** 购买面板 */
	private View payLayout;
	private TextView payTitleView;
	private TextView priceView;
	private TextView balanceView;
	private View payButton;
	private CheckBox autoBuyCheckBox;
	private View autoBuyDescView;
	/**
	 * price and balance are compared when the pay button is pressed without an order id. For
	 * example, balance 10 and price 30 opens the recharge page instead of buying.
	 */
	private double price;
	private double balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_layout);
		setTitleVisible(false);
		webView = (WebViewController) findViewById(R.id.web_view);
		initWebView();
		findViewById(R.id.v_close).setOnClickListener(this);
		if (getIntent().hasExtra("extra_key_chapter")) {
			chapterMode = true;
			// The chapter is fetched from DataHolder 500 ms later by loadChapterRunnable, not read
			// here directly.
			handler.postDelayed(loadChapterRunnable, 500L);
			setWindowHeightRatio(0.7f);
		} else {
			chapterMode = false;
			webView.setVisibility(View.VISIBLE);
			loadIntent(getIntent());
			// Default ratio. A URL ending in ?height=0.5 gives half the screen height. A missing
			// parameter makes parseFloat(null) throw, which is caught here, so the ratio stays at
			// 0.7.
			float ratio = 0.7f;
			if (!TextUtils.isEmpty(startUrl)) {
				try {
					String heightValue = Uri.parse(startUrl).getQueryParameter("height");
					ratio = Float.parseFloat(heightValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setWindowHeightRatio(ratio);
		}
	}

	@Override
	protected void initTitleLayout() {
		titleView = (TextView) findViewById(R.id.txt_title);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
		// The stat event is reported only outside chapter mode, and only when the title equals one
		// of the three purchase titles: single chapter, batch, or whole book. Any other title
		// returns after the text is set.
		if (!chapterMode) {
			// 上报
			String str = "单章购买";
			if (!TextUtils.equals(str, title)) {
				str = "批量购买";
				if (!TextUtils.equals(str, title)) {
					str = "整本购买";
					if (!TextUtils.equals(str, title)) {
						return;
					}
				}
			}
			StatReporter.getInstance(getApplicationContext()).report("8");
		}
	}

	/**
	 * Needs a loaded chapter and a live handler. In chapter mode, a jump to WeChat or SMS closes
	 * the window 500 ms later. handleLoadState also calls this with SMS on a failed load, so that
	 * failure closes the window too.
	 */
	@Override
	protected void onJumped(JumpedName name) {
		if (isFinishing() || chapter == null || handler == null) {
			return;
		}
		if (chapterMode && (JumpedName.WEIXIN.equals(name) || JumpedName.SMS.equals(name))) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					PayWebActivity.this.finish();
				}
			}, 500L);
		}
	}

	/**
	 * Inflates the ViewStub once. Later calls return early because payLayout is set, and calls
	 * made before a chapter exists do nothing. Auto-buy starts checked.
	 */
	private void ensurePayViews() {
		if (chapter == null || payLayout != null) {
			return;
		}
		ViewStub stub = (ViewStub) findViewById(R.id.act_pay_migu_stub_view);
		stub.inflate();
		payLayout = findViewById(R.id.act_pay_migu_layout);
		payTitleView = (TextView) findViewById(R.id.stub_pay_title_view);
		priceView = (TextView) findViewById(R.id.stub_pay_price_view);
		balanceView = (TextView) findViewById(R.id.stub_pay_balance_view);
		payButton = findViewById(R.id.stub_pay_button);
		payButton.setOnClickListener(this);
		findViewById(R.id.stub_pay_recharge_view).setOnClickListener(this);
		autoBuyCheckBox = (CheckBox) findViewById(R.id.stub_pay_auto_buy_view);
		autoBuyDescView = findViewById(R.id.stub_pay_auto_buy_desc_view);
		autoBuyCheckBox.setChecked(true);
	}

	/**
	 * In chapter mode every load state is consumed here by returning true. Redirects are ignored.
	 * A successful final load tears down the web content and swaps in the purchase panel before
	 * the chapter is fetched again.
	 */
	@Override
	protected boolean handleLoadState(boolean success, boolean redirect) {
		if (chapterMode) {
			if (success) {
				if (!redirect) {
					if (webView != null) {
						// 清空内容
						webView.loadUrl(null);
						webView.stopLoading();
						webView.setVisibility(View.GONE);
					}
					payLayout.setVisibility(View.VISIBLE);
					setTitle(pendingTitle);
					LoadChapterTask task = new LoadChapterTask();
					// The reloaded chapter goes to onChapterLoaded, which may open it at once if
					// it already carries pay info.
					TaskExecutor.getInstance().execute(task, chapter);
				}
			} else {
				onJumped(JumpedName.SMS);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return false;
	}

	@Override
	protected boolean isRefreshEnabled() {
		// Pull-to-refresh is only offered for plain web pages, not for the purchase panel.
		return !chapterMode;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls, such as in loadChapterRunnable, see
		// the new extras.
		setIntent(intent);
		loadIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadBookTask != null) {
			loadBookTask.cancel(true);
			loadBookTask = null;
		}
		// Cancels any pending read start. Clearing chapter here is why BuyChapterTask keeps its
		// own reference.
		ReadNavigator.getInstance().cancelLoad();
		shelfBook = null;
		chapter = null;
	}

	@Override
	protected void processMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		// A message with this what value closes the activity; every other value is passed to the
		// base class.
		case 4224:
			finish();
			break;
		default:
			handled = false;
			break;
		}
		if (!handled) {
			super.processMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_close:
			finish();
			break;
		case R.id.stub_pay_recharge_view:
			showRechargeView();
			break;
		// A non-empty order id triggers the purchase. With no order id and too little balance, the
		// recharge page is shown instead; otherwise the click does nothing.
		case R.id.stub_pay_button:
			String orderId = chapter.getOrderId();
			if (!TextUtils.isEmpty(orderId)) {
				BuyChapterTask task = new BuyChapterTask();
				TaskExecutor.getInstance().execute(task, orderId);
			} else if (balance < price) {
				showRechargeView();
			}
			break;
		}
	}

	/**
	 * Hides the panel and shows the recharge page in the web view. handleBack later reverses this
	 * swap.
	 */
	private void showRechargeView() {
		String url = ChapterCache.getRechargeUrl();
		webView.loadUrl(url, true);
		setTitle(R.string.migu_recharge_shuquan);
		webView.setVisibility(View.VISIBLE);
		payLayout.setVisibility(View.GONE);
	}

	@Override
	protected boolean handleBack() {
		boolean handled = super.handleBack();
		// When the base class does not consume back and the panel is hidden, for instance while
		// recharging, back brings the panel back instead of closing the window.
		if (!handled && chapterMode && payLayout != null && payLayout.getVisibility() == View.GONE) {
			payLayout.setVisibility(View.VISIBLE);
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Pins the window to the bottom at full screen width. For example, ratio 0.7 on a 1920 px tall
	 * screen gives a height of (int) 1344.0 = 1344 px.
	 */
	private void setWindowHeightRatio(float ratio) {
		int screenHeight = GlobalApp.getInstance().getScreenHeight();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = GlobalApp.getInstance().getScreenWidth();
		params.height = (int) (ratio * screenHeight);
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		webView.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示书详情，价格
	 */
	private void showBookInfo(BookInfo book) {
		if (payLayout == null) {
			ensurePayViews();
		}
		bookInfo = book;
		String bookName;
		int titleFormat;
		int subTitle;
		// Whole-book charging titles the panel with the book name and hides the auto-buy controls.
		// That also makes openChapter skip its shelf handling, because that handling requires the
		// checkbox to be visible.
		if (BookInfo.ChargeMode.BOOK.equals(book.getChargeMode())) {
			bookName = book.getName();
			titleFormat = R.string.migu_pay_title_book;
			subTitle = R.string.migu_buy_book;
			pendingTitle = getString(subTitle);
			setTitle(subTitle);
			autoBuyCheckBox.setVisibility(View.GONE);
			autoBuyDescView.setVisibility(View.GONE);
		} else {
			bookName = chapter.getChapterName();
			titleFormat = R.string.migu_pay_title_chapter;
			subTitle = R.string.migu_buy_chapter;
			pendingTitle = getString(subTitle);
			setTitle(subTitle);
		}
		String titleValue = getString(titleFormat, bookName);
		SpannableString ss = new SpannableString(titleValue);
		// Finds the name inside the formatted title so that only the name gets the darker colour
		// span.
		int start = titleValue.indexOf(bookName);
		ForegroundColorSpan cs = new ForegroundColorSpan(Color.parseColor("#4a4a4a"));
		ss.setSpan(cs, start, start + bookName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		payTitleView.setText(ss);
		// A chapter price of zero or less falls back to the book price. For example, a chapter at
		// 0 in a book priced 30 sets price to 30.
		price = chapter.getPrice();
		if (price <= 0) {
			price = book.getPrice();
		}
		String priceValue = getString(R.string.migu_pay_shuquan, String.valueOf(price));
		String priceResult = getString(R.string.migu_pay_price, priceValue);
		start = priceResult.indexOf(priceValue);
		ss = new SpannableString(priceResult);
		cs = new ForegroundColorSpan(Color.parseColor("#4a4a4a"));
		ss.setSpan(cs, start, start + priceValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(ss);
		// 接口返回了余额则显示
		if (chapter.getBalance() > 0) {
			balance = chapter.getBalance();
			showChapterBalance();
		}
	}

	/**
	 * Uses the chapter's balance, not the balance field. Callers set the field from the same value
	 * just before calling.
	 */
	private void showChapterBalance() {
		String balanceValue = getString(R.string.migu_pay_shuquan, String.valueOf(chapter.getBalance()));
		String balanceDesc = getString(R.string.migu_pay_balance, balanceValue);
		int start = balanceDesc.indexOf(balanceValue);
		SpannableString ss = new SpannableString(balanceDesc);
		ForegroundColorSpan cs = new ForegroundColorSpan(Color.parseColor("#4a4a4a"));
		ss.setSpan(cs, start, start + balanceValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		balanceView.setText(ss);
	}

	private void showBalance(double value) {
		if (payLayout == null) {
			ensurePayViews();
		}
		balance = value;
		String balanceValue = getString(R.string.migu_pay_shuquan, String.valueOf(value));
		String balanceResult = getString(R.string.migu_pay_balance, balanceValue);
		int start = balanceResult.indexOf(balanceValue);
		SpannableString ss = new SpannableString(balanceResult);
		ForegroundColorSpan cs = new ForegroundColorSpan(Color.parseColor("#4a4a4a"));
		ss.setSpan(cs, start, start + balanceValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		balanceView.setText(ss);
	}

	/** 加载书信息 */
	class LoadBookTask extends AsyncTask<ChapterContent, Object, Integer> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Integer doInBackground(ChapterContent... chapters) {
			ChapterContent chapter = chapters[0];
			if (chapter == null || TextUtils.isEmpty(chapter.getBookId())) {
				return 0;
			}
			BookInfo book = ChapterCache.getBookInfo(chapter.getBookId());
			if (book == null) {
				return 0;
			} else if (book.isOffShelf()) {
				return -1;
			} else {
				publishProgress(book);
				// The balance is only requested when the chapter did not already carry a positive
				// one. A fetched value of -1 or lower counts as a load failure.
				if (PayWebActivity.this.chapter.getBalance() <= 0) {
					double balance = ChapterCache.getBalance();
					if (balance <= -1d) {
						return 0;
					}
					publishProgress(balance);
				}
				return 1;
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Each value is either a BookInfo or a Double, and this check tells apart which panel
			// part to update.
			if (isCancelled() || isFinishing()) {
				return;
			}
			if (values[0] instanceof BookInfo) {
				showBookInfo((BookInfo) values[0]);
			} else if (values[0] instanceof Double) {
				showBalance(((Double) values[0]).doubleValue());
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isCancelled() || isFinishing()) {
				return;
			}
			dismissLoading();
			// Only success enables the pay button. Both failure results show a toast and close the
			// window.
			switch (result.intValue()) {
			case 1:
				if (payLayout == null) {
					ensurePayViews();
				}
				payButton.setEnabled(true);
				break;
			case -1:
				ToastUtil.show(getString(R.string.migu_buy_book_off_shelf));
				finish();
				break;
			case 0:
				ToastUtil.show(getString(R.string.txt_load_fail));
				finish();
				break;
			default:
				break;
			}
		}
	}

	/** 购买单章 */
	class BuyChapterTask extends AsyncTask<String, Object, ChapterContent> {
		// Taken when the task is made, since onDestroy clears the activity's chapter.
		private final ChapterContent target = chapter;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected ChapterContent doInBackground(String... params) {
			return requestChapter(params);
		}

		protected ChapterContent requestChapter(String... params) {
			return ChapterCache.buyChapter(params[0], target.getBookId(), target.getChapterId());
		}

		@Override
		protected void onPostExecute(ChapterContent chapter) {
			onPurchaseDone(chapter);
		}

		protected void onPurchaseDone(ChapterContent chapter) {
			// A cancelled task or closing activity skips any UI work. Pay info on the returned
			// chapter counts as a successful purchase.
			if (isCancelled() || isFinishing()) {
				return;
			}
			dismissLoading();
			if (chapter != null && chapter.getPayInfo() != null) {
				openChapter(chapter);
			} else {
				ToastUtil.show(R.string.migu_buy_fail);
			}
		}
	}

	/** 加载单章 */
	class LoadChapterTask extends AsyncTask<ChapterContent, Object, ChapterContent> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected ChapterContent doInBackground(ChapterContent... chapters) {
			return loadChapter(chapters);
		}

		protected ChapterContent loadChapter(ChapterContent... chapters) {
			return ChapterCache.loadChapter(chapters[0].getBookId(), chapters[0].getChapterId());
		}

		@Override
		protected void onPostExecute(ChapterContent chapter) {
			onLoadedChapter(chapter);
		}

		/**
		 * Unlike the other tasks, this only checks isFinishing before handing the result to the
		 * activity.
		 */
		protected void onLoadedChapter(ChapterContent chapter) {
			if (isFinishing()) {
				return;
			}
			dismissLoading();
			PayWebActivity.this.onChapterLoaded(chapter);
		}
	}

	/**
	 * A null result closes the window. A chapter that already has pay info is opened without
	 * buying. Otherwise only a positive balance refreshes the balance line.
	 */
	private void onChapterLoaded(ChapterContent chapter) {
		if (chapter == null) {
			ToastUtil.show(R.string.txt_load_fail);
			this.finish();
		} else {
			this.chapter = chapter;
			if (this.chapter.getPayInfo() != null) {
				openChapter(chapter);
			} else if (this.chapter.getBalance() > 0) {
				balance = chapter.getBalance();
				showChapterBalance();
			}
		}
	}

	/**
	 * Runs from onCreate after its 500 ms delay. It stores the chapter and starts the book load,
	 * keeping the task so onDestroy can cancel it.
	 */
	private Runnable loadChapterRunnable = new Runnable() {

		@Override
		public void run() {
			// 加载单章
			ChapterContent chapter = (ChapterContent) DataHolder.get(getIntent().getStringExtra("extra_key_chapter"));
			PayWebActivity.this.chapter = chapter;
			loadBookTask = new LoadBookTask();
			TaskExecutor.getInstance().execute(loadBookTask, chapter);
		}
	};

	/**
	 * The activity's shelfBook is created once, with the Migu book type and the chapter's book id,
	 * and is passed to ReadNavigator below.
	 */
	private void openChapter(ChapterContent chapter) {
		if (shelfBook == null) {
			shelfBook = new ShelfItemBook(IBookbase.BookType.Type_Migu);
			shelfBook.setBookId(chapter.getBookId());
		}
		if (autoBuyCheckBox != null && autoBuyCheckBox.getVisibility() == View.VISIBLE) {
			// 加入书架
			int nextFlag = autoBuyCheckBox.isChecked() ? 0 : 1;
			ShelfItemBook shelfBook = BookShelfManager.getInstance().findBook(chapter.getBookId());
			// When the book is already on the shelf, the shelf entry is written back only if its
			// auto-buy flag changed.
			if (shelfBook != null) {
				if (shelfBook.getAutoBuyNextFlag() != nextFlag) {
					shelfBook.setAutoBuyNextFlag(nextFlag);
					BookShelfManager.getInstance().updateBook(shelfBook);
				}
				if (this.bookInfo != null) {
					this.shelfBook.setCover(this.bookInfo.getCover());
					this.shelfBook.setName(this.bookInfo.getName());
					this.shelfBook.setLastReadDate(System.currentTimeMillis());
					this.shelfBook.setAuthorName(this.bookInfo.getAuthorName());
				}
			} else if (autoBuyCheckBox.isChecked() && this.bookInfo != null) {
				this.shelfBook.setAutoBuyNextFlag(nextFlag);
				this.shelfBook.setCover(this.bookInfo.getCover());
				this.shelfBook.setName(this.bookInfo.getName());
				this.shelfBook.setLastReadDate(System.currentTimeMillis());
				this.shelfBook.setAuthorName(this.bookInfo.getAuthorName());
				BookShelfManager.getInstance().addBook(this.shelfBook);
			}
		}
		Chapter ch = new Chapter();
		ch.setBookId(chapter.getBookId());
		ch.setId(chapter.getChapterId());
		// The window closes when reading finishes, whether or not it finished with an error.
		ReadNavigator.getInstance().startRead(this, this.shelfBook, ch, new ReadListener() {
			@Override
			public void onReadFinished(boolean isError) {
				PayWebActivity.this.finish();
			}
		});
	}
}
