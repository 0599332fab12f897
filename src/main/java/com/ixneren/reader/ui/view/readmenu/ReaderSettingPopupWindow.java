/*
 * Runs the reader's settings popup: brightness, use-system-brightness, screen orientation,
 * page-turn animation, volume-key paging, screen timeout, auto-read and per-book auto-buy. Each
 * widget's listener writes its choice to ReadSettings, often reports an event, and tells the
 * ReadMenuListener or the reader app to apply it. showAtLocation reloads every widget from
 * ReadSettings with updatingUi set, so those programmatic changes do not pass through the
 * listeners' write-back code. For one book type, auto-buy goes to the server through AutoBuyTask
 * on a background thread, and the checkbox is reverted if the call fails or the user cancels. For
 * the other type the flag is stored on the shelf record directly. setBook must come before
 * showing, and release ends the work and drops references.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ScreenTimeoutUtil;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ReaderApi;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class ReaderSettingPopupWindow extends ReadMenuBasePopupWindow {
	private ReadMenuListener callback;

	private CheckBox useSystemDefaultBox;
	private SeekBar lightSeekBar;
	private RadioButton landscapeButton;
	private RadioButton portraitButton;
	private RadioButton pageAnimationButton;
	private RadioButton slideAnimationButton;
	private RadioButton verticalAnimationButton;
	private RadioButton noneAnimationButton;
	private RadioButton volumeKeyOpenButton;
	private RadioButton volumeKeyCloseButton;
	private RadioButton protect1MinButton;
	private RadioButton protect5MinButton;
	private RadioButton protect10MinButton;
	private RadioButton protectNoneButton;
	
	private View autoBuyLayout;
	private CheckBox autoBuyCheckBox;
	private ShelfItemBook book;
	
	/**
	 * At most one task is kept; a new checkbox change cancels the previous task first.
	 */
	private AutoBuyTask autoBuyTask;
	
	//是否是调用代码更新UI
	private boolean updatingUi = false;
	
	/**
	 * The auto-buy row starts hidden; showAtLocation decides from the current book whether to show
	 * it.
	 */
	public ReaderSettingPopupWindow(Context context, ReadMenuListener callback) {
		super(context);
		
		this.callback = callback;
		
		setContentView(LayoutInflater.from(context).inflate(R.layout.rv3_reader_setting_dialog, null));
		
		lightSeekBar = (SeekBar) findView(R.id.rv3_reader_light_seekbar);
		lightSeekBar.setOnSeekBarChangeListener(lightSeekBarListener);
		
		useSystemDefaultBox = (CheckBox) findView(R.id.read_use_system_default);
		useSystemDefaultBox.setOnCheckedChangeListener(systemDefaultListener);
		
		RadioGroup tmpGroup = (RadioGroup) findView(R.id.reader_setting_read_orientation);
		tmpGroup.setOnCheckedChangeListener(orientationListener);
		
		landscapeButton = (RadioButton) findView(R.id.reader_setting_read_landscape);
		portraitButton = (RadioButton) findView(R.id.reader_setting_read_portait);
		
		findView(R.id.reader_setting_page_auto).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Auto-read is saved and the popup dismissed before the listener is told, so the
				// popup is already closed when auto-read starts.
				ReadSettings.setAutoRead(true);
				dismiss();
				if (null != callback) {
					callback.onAutoReadChanged();
				}
			}
		});
		
		tmpGroup = (RadioGroup) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style);
		tmpGroup.setOnCheckedChangeListener(animationListener);
		
		pageAnimationButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page);
		slideAnimationButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide);
		verticalAnimationButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical);
		noneAnimationButton = (RadioButton)findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none);
		

		tmpGroup = (RadioGroup) findView(R.id.reader_setting_volume_key);
		tmpGroup.setOnCheckedChangeListener(volumeKeyListener);
		
		volumeKeyOpenButton = (RadioButton) findView(R.id.reader_setting_volume_key_open);
		volumeKeyCloseButton = (RadioButton) findView(R.id.reader_setting_volume_key_close);
		
		
		tmpGroup = (RadioGroup) findView(R.id.reader_setting_dialog_middle_screen_protect);
		tmpGroup.setOnCheckedChangeListener(screenProtectListener);
		
		protect1MinButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_1_min);
		protect5MinButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_5_min);
		protect10MinButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_10_min);
		protectNoneButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_none);
		

		autoBuyLayout = findView(R.id.rv3_reader_setting_auto_buy_layout);
		autoBuyLayout.setVisibility(View.GONE);
		autoBuyCheckBox = (CheckBox)findView(R.id.rv3_reader_setting_auto_buy);
		autoBuyCheckBox.setOnCheckedChangeListener(autoBuyListener);
	}
	
	/**
	 * A null book hides the auto-buy row in showAtLocation and makes autoBuyListener ignore
	 * changes.
	 */
	public void setBook(ShelfItemBook book) {
		this.book = book;
	}
	
	private SeekBar.OnSeekBarChangeListener lightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Programmatic setProgress in showAtLocation arrives with fromUser false, so only real
			// drags save a brightness. A drag also unchecks the system box, which runs
			// systemDefaultListener and reports a brightness change a second time.
			if (fromUser) {
				ReadSettings.setUseSystemBrightness(false);
				ReadSettings.setBrightness(progress);
				callback.onBrightnessChanged();
				useSystemDefaultBox.setChecked(false);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reports the final progress once per drag, as the event's value.
			reportEvent("2004", "4-22", Integer.toString(seekBar.getProgress()));
		}
	};

	private CompoundButton.OnCheckedChangeListener systemDefaultListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking the box reports an event; unchecking only saves. Both notify the listener
			// so the new brightness source takes effect.
			if (!updatingUi) {
				if (isChecked) {
					ReadSettings.setUseSystemBrightness(true);
					reportEvent("2004", "4-23", "");
				} else {
					ReadSettings.setUseSystemBrightness(false);
				}
				callback.onBrightnessChanged();
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener autoBuyListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Flag convention used throughout: 0 means auto-buy on (checked), 1 off, and 2 hides
			// the option.
			if (updatingUi || book == null) {
				return;
			} else {
				if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
					if (!isChecked) {
						reportEvent("2004", "4-36", "");
					}
					// Cancelling the older task means only the newest request can update the
					// checkbox, since handleResult does nothing for a cancelled task.
					if (null != autoBuyTask) {
						autoBuyTask.cancel(true);
						autoBuyTask = null;
					}
					autoBuyTask = new AutoBuyTask();
					TaskExecutor.getInstance().execute(autoBuyTask, new Void[]{null});
					
				} else if (book.getBookType() == IBookbase.BookType.Type_Migu) {
					// The second book type only stores the flag for books on the shelf; there is
					// no server call and no loading dialog.
					if (BookShelfManager.getInstance().isOnShelf(book)) {
						book.setAutoBuyNextFlag(autoBuyCheckBox.isChecked() ? 0 : 1);
						BookShelfManager.getInstance().updateBook(book);
						callback.onAutoBuyChanged(autoBuyCheckBox.isChecked() ? 0 : 1);
					}
				}
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener orientationListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (updatingUi) {
				return;
			}

			// Only the two known ids set a value; the popup is dismissed in every case that gets
			// past the guard, including an unknown id.
			String value = null;
			switch (checkedId) {
			case R.id.reader_setting_read_landscape:
				value = "landscape";
				reportEvent("2004", "4-24", "");
				break;
			case R.id.reader_setting_read_portait:
				value = "portrait";
				reportEvent("2004", "4-25", "");
				break;
			default:
				break;
			}
			
			if (null != value) {
				ReadSettings.setOrientation(value);
				if ("landscape".equals(value)) {
					FBReaderApp.Instance().doAction("screenOrientationLandscape", "");
				} else {
					FBReaderApp.Instance().doAction("screenOrientationPortrait", "");
				}
			}
			dismiss();
		}
	};
	
	private RadioGroup.OnCheckedChangeListener animationListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (updatingUi) {
				return;
			}

			ZLViewEnums.Animation animationValue = null;
			// Any id other than the first three, including the none button, falls to the default
			// and selects no animation. After saving, the reader's animation manager is reset.
			switch (checkedId) {
			case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page:
				animationValue = ZLViewEnums.Animation.curl;
				reportEvent("2004", "4-26", "");
				break;
			case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide:
				animationValue = ZLViewEnums.Animation.slide;
				reportEvent("2004", "4-27", "");
				break;
			case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical:
				animationValue = ZLViewEnums.Animation.shift;
				reportEvent("2004", "4-28", "");
				break;
			default:
				animationValue = ZLViewEnums.Animation.none;
				reportEvent("2004", "4-29", "");
				break;
			}
			
			if (null != animationValue) {
				ReadSettings.setAnimation(animationValue);
				FBReaderApp app = (FBReaderApp)FBReaderApp.Instance();
				if (null != app) {
					app.getBookReader().getAnimationManager().resetAnimation();
				}
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener volumeKeyListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (updatingUi) {
				return;
			}

			// Ids other than the two buttons are ignored without saving or notifying.
			switch (checkedId) {
			case R.id.reader_setting_volume_key_open:
				ReadSettings.setVolumeKeyTurnPage(true);
				reportEvent("2004", "4-30", "");
				callback.onVolumeKeyScrollChanged();
				break;
			case R.id.reader_setting_volume_key_close:
				ReadSettings.setVolumeKeyTurnPage(false);
				reportEvent("2004", "4-31", "");
				callback.onVolumeKeyScrollChanged();
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener screenProtectListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (updatingUi) {
				return;
			}

			// Values are milliseconds: 60000 is 1 min, 300000 is 5 min, 600000 is 10 min, and
			// "none" uses Integer.MAX_VALUE. -1 marks an unknown id, and then nothing is saved or
			// applied.
			int value = -1;
			switch (checkedId) {
			case R.id.reader_setting_dialog_middle_screen_protect_1_min:
				value = 60000;
				reportEvent("2004", "4-32", "");	
				break;
			case R.id.reader_setting_dialog_middle_screen_protect_5_min:
				value = 300000;
				reportEvent("2004", "4-33", "");
				break;
			case R.id.reader_setting_dialog_middle_screen_protect_10_min:
				value = 600000;
				reportEvent("2004", "4-34", "");
				break;
			case R.id.reader_setting_dialog_middle_screen_protect_none:
				value = Integer.MAX_VALUE;
				reportEvent("2004", "4-35", "");
				break;
			default:
				break;
			}
			
			if (-1 != value) {
				ReadSettings.setScreenTimeout(value);
				ScreenTimeoutUtil.applyScreenTimeout(context);
			}
		}
	};
	
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// In landscape the height is three fifths of the screen, divided first: 1080 / 5 = 216,
		// times 3 = 648 px. The DisplayMetrics object only holds that number.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics dm = new DisplayMetrics();
			dm.heightPixels = context.getResources().getDisplayMetrics().heightPixels/5*3;
			setHeight(dm.heightPixels);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
		
		// While true, the listeners return early, so checking buttons here neither saves, reports,
		// dismisses (as the orientation listener would) nor starts an auto-buy task.
		updatingUi = true;
		useSystemDefaultBox.setChecked(ReadSettings.isUseSystemBrightness());
		lightSeekBar.setProgress(ReadSettings.getBrightness());
		
		String orientationValue = ReadSettings.getOrientation();
		// A missing or unrecognised orientation is shown as portrait.
		if (null == orientationValue || !orientationValue.equals("landscape")) {
			portraitButton.setChecked(true);
		} else {
			landscapeButton.setChecked(true);
		}
		
		ZLViewEnums.Animation animationValue = ReadSettings.getAnimation();
		if (animationValue == ZLViewEnums.Animation.slide) {
			slideAnimationButton.setChecked(true);
		} else if (animationValue == ZLViewEnums.Animation.shift) {
			verticalAnimationButton.setChecked(true);
		} else if (animationValue == ZLViewEnums.Animation.curl) {
			pageAnimationButton.setChecked(true);
		} else {
			noneAnimationButton.setChecked(true);
		}
		
		if (ReadSettings.isVolumeKeyTurnPage()) {
			volumeKeyOpenButton.setChecked(true);
		} else {
			volumeKeyCloseButton.setChecked(true);
		}
		
		// A stored 180000 (3 min) is shown as 5 min and also rewritten and reapplied as 300000.
		// Any other unmatched value leaves the group unchanged.
		switch (ReadSettings.getScreenTimeout()) {
		case 300000:
			protect5MinButton.setChecked(true);
			break;
		case 60000:
			protect1MinButton.setChecked(true);
			break;
		case 600000:
			protect10MinButton.setChecked(true);
			break;
		case Integer.MAX_VALUE:
			protectNoneButton.setChecked(true);
			break;
		case 180000: // 3分钟的设置改为5分钟
			protect5MinButton.setChecked(true);
			ReadSettings.setScreenTimeout(300000);
			ScreenTimeoutUtil.applyScreenTimeout(context);
			break;
		default:
			break;
		}
		
		// Flag 2 hides the row; otherwise the row is shown and checked only for flag 0. The second
		// book type also needs the book on the shelf, and any other type hides the row.
		if (null != book) {
			if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
				// 自动购买标记为2时隐藏自动购买选项
				if (book.getAutoBuyNextFlag() == 2) {
					autoBuyLayout.setVisibility(View.GONE);
				} else {
					autoBuyLayout.setVisibility(View.VISIBLE);
					autoBuyCheckBox.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
				}
			} else if (book.getBookType() == IBookbase.BookType.Type_Migu) {
				if (BookShelfManager.getInstance().isOnShelf(book)) {
					if (book.getAutoBuyNextFlag() == 2) {
						autoBuyLayout.setVisibility(View.GONE);
					} else {
						autoBuyLayout.setVisibility(View.VISIBLE);
						autoBuyCheckBox.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
					}
				} else {
					autoBuyLayout.setVisibility(View.GONE);
				}
			} else {
				autoBuyLayout.setVisibility(View.GONE);
			}
		} else {
			autoBuyLayout.setVisibility(View.GONE);
		}
		
		// Cleared before showing so later user changes reach the listeners.
		updatingUi = false;
		super.showAtLocation(parent, gravity, x, y);
	}
	
	/**
	 * onPreExecute captures the requested state on the UI thread and shows a cancellable loading
	 * dialog when the context is a LoadingActivity. doInBackground sends that state to the server,
	 * and onPostExecute passes the boolean outcome to handleResult.
	 */
	private class AutoBuyTask extends AsyncTask<Void, Void, Boolean> {
		private boolean autoBuyFlag;
		private boolean userCancelled = false;
		private String errorMessage;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return queryAutoBuy(params);
		}
		
		@Override
		 protected void onPostExecute(Boolean result) {
			 handleResult(result.booleanValue());
		}
		 
		protected Boolean queryAutoBuy(Void... params) {
			boolean result = false;
			// Other book types skip the request and return false.
			if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
				try {
					// An ErrorMsgException leaves result false and keeps the exception's message
					// in errorMessage.
					result = ReaderApi.setAutobuyOption(book.getBookId(), autoBuyFlag);
				} catch (ErrorMsgException e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
				}
			}
			return result;
		}
		
		protected void handleResult(boolean succ) {
			// The loading dialog is dismissed even for a cancelled task.
			if (null != context && context instanceof LoadingActivity) {
				((LoadingActivity)context).dismissLoading();
			}
			// A task cancelled through cancel(true), by a newer change or release, leaves the UI
			// alone.
			if (!isCancelled()) {
				// Set so the reverting setChecked calls below do not re-enter autoBuyListener and
				// start another task.
				updatingUi = true;
				// After the user cancelled the dialog the checkbox is reverted again, with no
				// toast.
				if (userCancelled) {
					autoBuyCheckBox.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
				} else {
					if (!succ) {
						// On failure the checkbox returns to the book's stored flag.
						autoBuyCheckBox.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
					} else {
						// On success the listener receives the checkbox state as 0 (on) or 1
						// (off).
						callback.onAutoBuyChanged(autoBuyCheckBox.isChecked() ? 0 : 1);
					}
					ToastUtil.show(succ ? context.getString(R.string.txt_setting_succ): context.getString(R.string.txt_setting_fail));
				}
				updatingUi = false;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read here on the UI thread so the background call sends the state the user picked.
			autoBuyFlag = autoBuyCheckBox.isChecked();
			if (null != context && context instanceof LoadingActivity) {
				((LoadingActivity)context).showLoading(context.getString(R.string.txt_setting), true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling only marks the task and reverts the checkbox to the book's
						// flag; the request itself is not cancelled, and handleResult later sees
						// userCancelled.
						userCancelled = true;
						updatingUi = true;
						autoBuyCheckBox.setChecked(book.getAutoBuyNextFlag() == 0 ? true : false);
						updatingUi = false;
					}
				});
			}
		}
	}
	
	/**
	 * Cancels any pending task and drops context, book and the auto-buy listener field.
	 * showAtLocation dereferences context, so the popup is not to be shown again after this.
	 */
	public void release() {
		if (autoBuyTask != null) {
			autoBuyTask.cancel(true);
			autoBuyTask = null;
		}
		
		context = null;
		autoBuyListener = null;
		book = null;
	}
}
