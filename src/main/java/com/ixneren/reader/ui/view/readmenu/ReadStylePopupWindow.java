/*
 * Shows a row of reading-color style buttons plus a night button, and applies the one the user
 * taps. The constructor tags each button with its style's string value and spaces the buttons
 * evenly across the screen. onClick reads that tag, writes the style to ReadSettings, refreshes
 * which button looks selected, and notifies the ReadMenuListener. applyStyle switches the night
 * button between a go-to-night state (tag NIGHT) and a back-to-light state (tag NONE), adjusting
 * brightness when it does. showAtLocation repeats the selection and night-button sync each time
 * the popup opens, because the style can change elsewhere.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.tortevio.txtmfdzs.R;

public class ReadStylePopupWindow extends ReadMenuBasePopupWindow implements
		View.OnClickListener {

	private ReadMenuListener callback;
	private TextView nightButton;
	private Drawable lightDrawable;
	private Drawable nightDrawable;
	private View[] styleButtons;
	
	/**
	 * The deprecation warning being suppressed comes from the Resources.getDrawable calls at the
	 * end of the constructor.
	 */
	@SuppressWarnings("deprecation")
	public ReadStylePopupWindow(Context context, ReadMenuListener callback) {
		super(context);
		this.callback = callback;

		setContentView(LayoutInflater.from(context).inflate(
				R.layout.read_menu_style, null));
		
		// onClick turns the tag back into a style, so each tag must be a ReadStyle value string.
		View curButton = findView(R.id.btn_classic);
		curButton.setTag(ReadStyle.CLASSIC.value());
		curButton.setOnClickListener(this);
		
		curButton = findView(R.id.btn_eyeshield);
		curButton.setTag(ReadStyle.EYESHIELD.value());
		curButton.setOnClickListener(this);

		nightButton = (TextView) findView(R.id.btn_night);
		nightButton.setTag(ReadStyle.NIGHT.value());
		nightButton.setOnClickListener(this);
		
		curButton = findView(R.id.btn_classical);
		curButton.setTag(ReadStyle.CLASSICAL.value());
		curButton.setOnClickListener(this);

		curButton = findView(R.id.btn_serene);
		curButton.setTag(ReadStyle.SERENE.value());
		curButton.setOnClickListener(this);

		curButton = findView(R.id.btn_fashion);
		curButton.setOnClickListener(this);
		curButton.setTag(ReadStyle.FASHION.value());
		
		curButton = findView(R.id.btn_parchment);
		curButton.setOnClickListener(this);
		curButton.setTag(ReadStyle.PARCHMENT.value());
		
		// Holds all seven buttons so that onClick and showAtLocation can reset every button's
		// selected state in one loop.
		styleButtons = new View[] { findView(R.id.btn_classic),
				findView(R.id.btn_eyeshield), findView(R.id.btn_classical),
				findView(R.id.btn_serene), findView(R.id.btn_fashion), findView(R.id.btn_parchment),
				nightButton };

		ViewGroup linearLayout = (ViewGroup) findView(R.id.read_style_layout);
		int screenWidth = GlobalApp.getInstance().getScreenWidth();
		int count = linearLayout.getChildCount();
		// 按钮总宽度
		int totalWidth = 0;
		for (int i = 0; i < count; i++) {
			View container = linearLayout.getChildAt(i);
			// Passing 0 for both specs means UNSPECIFIED with no size limit, so each child reports
			// its natural width before any layout pass has run.
			container.measure(0, 0);
			totalWidth += container.getMeasuredWidth();

		}
		// 当前layoutMargin
		int curMargin = (screenWidth - totalWidth) / (count + 1);

		// Spreads the spare width into count + 1 equal gaps, one before each child and one after
		// the last; e.g. screen 1080, six children totalling 720, gives 360 / 7 = 51 px per gap
		// after integer division.
		for (int i = 0; i < count; i++) {
			View container = linearLayout.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();

			if (null == lp) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			lp.leftMargin = curMargin;
			if (i != count - 1) {
				lp.rightMargin = 0;
			} else {
				lp.rightMargin = curMargin;
			}

			container.setLayoutParams(lp);
		}

		// The top row gets the same side padding so its edges line up with the first and last
		// style buttons.
		linearLayout = (ViewGroup) findView(R.id.read_top_style_layout);
		linearLayout.setPadding(curMargin, linearLayout.getPaddingTop(),
				curMargin, linearLayout.getPaddingBottom());

		lightDrawable = context.getResources().getDrawable(
				R.drawable.rv3_readstyle_light_selector);
		nightDrawable = context.getResources().getDrawable(
				R.drawable.rv3_readstyle_night_selector);

	}

	@Override
	public void onClick(View v) {
		String value = v.getTag().toString();
		// The tag is NONE only while night mode is shown, so tapping the night button in that
		// state returns to day mode.
		if (ReadStyle.NONE.equals(ReadStyle.toStyle(value))) {
			ReadSettings.switchToDayMode();
		} else {
			// Tapping the eye-shield button while it is already selected applies the style from
			// GlobalApp.loadReadStyle when that is non-null; otherwise the tapped style is
			// applied.
			if(value.equals(ReadStyle.EYESHIELD.value())&&v.isSelected()&&GlobalApp.getInstance().loadReadStyle()!=null)
				ReadSettings.setReadStyle(GlobalApp.getInstance().loadReadStyle());
			else
				ReadSettings.setReadStyle(ReadStyle.toStyle(value));
		}
		reportStyleClick(value);
		updateStyle();

		ReadStyle style = ReadSettings.getReadStyle();
		String stylevalue = style.value();
		
		// Selection follows the setting that actually resulted, not the tapped button; buttons
		// tagged NIGHT or NONE are never marked selected.
		for (View button : styleButtons) {
			if(stylevalue.equals(button.getTag())&&!ReadStyle.NIGHT.value().equals(button.getTag())&&!ReadStyle.NONE.value().equals(button.getTag())){
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
		}
		// The listener is told about the style change before applyStyle, which may also report a
		// brightness change.
		callback.onReadStyleChanged();
		applyStyle(style);
	}
	
	/**
	 * Each known style value reports its own event code under category "2004"; a value matching
	 * none of them reports nothing.
	 */
	private void reportStyleClick(String style) {
		if (ReadStyle.CLASSIC.value().equals(style)) {
			reportEvent("2004", "4-13", "");
		} else if (ReadStyle.EYESHIELD.value().equals(style)) {
			reportEvent("2004", "4-14", "");
		} else if (ReadStyle.CLASSICAL.value().equals(style)) {
			reportEvent("2004", "4-15", "");
		} else if (ReadStyle.SERENE.value().equals(style)) {
			reportEvent("2004", "4-16", "");
		} else if (ReadStyle.FASHION.value().equals(style)) {
			reportEvent("2004", "4-17", "");
		} else if (ReadStyle.NIGHT.value().equals(style)) {
			reportEvent("2004", "4-18", "");
		} else if (ReadStyle.PARCHMENT.value().equals(style)) {
			reportEvent("2004", "4-59", "");
		} else if (ReadStyle.NONE.value().equals(style)) {
			reportEvent("2004", "4-61", "");
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		ReadStyle style = ReadSettings.getReadStyle();
		String value;
		for (View button : styleButtons) {
			value = style.value();
			button.setSelected(value.equals(button.getTag())&&!ReadStyle.NIGHT.value().equals(button.getTag())&&!ReadStyle.NONE.value().equals(button.getTag()));
		}
		applyStyle(style);
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * setBounds is needed because setCompoundDrawables draws with the drawable's current bounds,
	 * and these drawables have none of their own. Entering night mode fixes brightness at 60 and
	 * re-tags the button NONE, so the next tap leaves night mode.
	 */
	private void applyStyle(ReadStyle style) {
		if (ReadStyle.isNight(style)) {
			nightButton.setText(R.string.txt_back_light);
			lightDrawable.setBounds(0, 0, lightDrawable.getIntrinsicWidth(),
					lightDrawable.getIntrinsicHeight());
			nightButton.setCompoundDrawables(lightDrawable, null, null, null);
			nightButton.setTag(ReadStyle.NONE.value());
			ReadSettings.setBrightness(60);
			callback.onBrightnessChanged();
		} else {
			// A NONE tag means night mode was applied until now, so only then is the brightness
			// handed back to the system; a day style keeps the user's own brightness.
			boolean leavingNight = ReadStyle.NONE.value().equals(nightButton.getTag());
			nightButton.setText(R.string.txt_back_night);
			nightDrawable.setBounds(0, 0, nightDrawable.getIntrinsicWidth(),
					nightDrawable.getIntrinsicHeight());
			nightButton.setCompoundDrawables(nightDrawable, null, null, null);
			nightButton.setTag(ReadStyle.NIGHT.value());
			if (leavingNight) {
				ReadSettings.setUseSystemBrightness(true);
				callback.onBrightnessChanged();
			}
		}
	}
}
