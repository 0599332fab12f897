/*
 * Builds the read-aloud menu popup: a speed readout with minus and plus buttons, a row of speaker
 * choices, a row of sleep-timer choices and a quit action. Timer choices are written straight to
 * ReadSettings. Choosing a speaker or changing the speed asks the ReadMenuListener to start speech
 * again with the plugin path from PluginInfo. Speaker buttons and the speed range come from the
 * SpeechHelper singleton and are filled in lazily by the overridden show methods, so the popup
 * must be shown through one of them before the speed buttons are used. Speed changes are debounced
 * through a main-looper Handler, and quitting clears that Handler before stopping speech.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.Speaker;
import com.ixneren.tts.jar.SpeechHelper;
import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

// 说书专用弹窗
public class TtsMenuPopupWindow extends ReadMenuBasePopupWindow implements View.OnClickListener {
    private TextView speedTip;
    private RadioGroup speakerGroup;
    private RadioGroup timerGroup;
    private ReadMenuListener ttsController;

    private SpeechHelper speechHelper;
    /**
     * Lowest and highest speed as (first, second). It is fetched once, on the first show, and
     * adjustSpeed reads it to clamp each change.
     */
    private Pair<Integer, Integer> speedRange;
    /**
     * The speed the menu is moving toward. It is reset from SpeechHelper on every show and then
     * moved one step per tap, apart from the speed speech is using until the delayed restart runs.
     */
    private int currentSpeed;

    /**
     * May be null, and then neither a speaker change nor a speed change starts speech.
     */
    private PluginInfo pluginInfo;

    /**
     * Saves the checked timer's duration in milliseconds. The tag is the Integer set in
     * addTimerButton, so toString and parseInt turn it back into an int, e.g. 1800000 for the
     * 30-minute button.
     */
    private RadioGroup.OnCheckedChangeListener timerCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            // Scans the children rather than using checkId, and takes the first RadioButton found
            // checked.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View view = radioGroup.getChildAt(i);
                if (view instanceof RadioButton && ((RadioButton) view).isChecked()) {
                    ReadSettings.setTtsTimerDuration(Integer.parseInt(view.getTag().toString()));
                    break;
                }
            }
        }
    };

    /**
     * Restarts speech with the newly checked Speaker, which addSpeakerButton stored as the
     * button's tag. Divider views fail the instanceof test and are skipped.
     */
    private RadioGroup.OnCheckedChangeListener speakerCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            Speaker speaker = null;
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View view = radioGroup.getChildAt(i);
                if (view instanceof RadioButton && ((RadioButton) view).isChecked()) {
                    speaker = (Speaker) view.getTag();
                    break;
                }
            }
            if (speaker != null && pluginInfo != null) {
                // The speed passed here is the one SpeechHelper reports, not currentSpeed.
                ttsController.onStartTts(false, speaker,
                        speechHelper.getNowSpeed(context), pluginInfo.getPath());
            }
        }
    };

    public TtsMenuPopupWindow(Context context, PluginInfo pluginInfo, ReadMenuListener ttsController) {
        super(context);
        this.context = context;
        this.pluginInfo = pluginInfo;
        this.ttsController = ttsController;
        setFocusable(true);
        setOutsideTouchable(true);
        speechHelper = SpeechHelper.getInstance();
        // Uses the main looper so delayedSpeakRunnable runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        initContent();
    }

    private void updateSpeedTip(int speed) {
        speedTip.setText(context.getString(R.string.read_speak_speed, speed));
    }

    /**
     * Maps a duration to an id resource named after its minutes. For example, 900000 ms gives
     * 900000 / 60 / 1000 = 15 and the name tts_timer_15, which is looked up in the app's
     * resources.
     */
    private int getTimerViewId(int timerValue) {
        Resources r = context.getResources();
        return r.getIdentifier("tts_timer_" + timerValue / 60 / 1000, "id", context.getPackageName());
    }

    private void initContent() {
        View view = LayoutInflater.from(context).inflate(R.layout.wgt_read_tts_menu_layout, null);
        setContentView(view);

        speedTip = (TextView) findView(R.id.read_tts_speed_tip);
        // Shows the speed SpeechHelper reports. currentSpeed is not set here but on each show.
        int speed = speechHelper.getNowSpeed(context);
        updateSpeedTip(speed);
        findView(R.id.read_tts_speed_decrease).setOnClickListener(this);
        findView(R.id.read_tts_speed_increase).setOnClickListener(this);

        speakerGroup = (RadioGroup) findView(R.id.read_tts_speaker_group);
        timerGroup = (RadioGroup) findView(R.id.read_tts_timer_group);
        // Four fixed choices: 15, 30 and 60 minutes in milliseconds, and 0 for no timer. A stored
        // value matching none of them leaves every button unchecked.
        int timerDuration = ReadSettings.getTtsTimerDuration();
        addTimerButton(900000, 900000 == timerDuration);
        addTimerButton(1800000, 1800000 == timerDuration);
        addTimerButton(3600000, 3600000 == timerDuration);
        addTimerButton(0, timerDuration == 0);
        // Set after the buttons are added, so checking the stored choice during setup does not
        // write it back to ReadSettings.
        timerGroup.setOnCheckedChangeListener(timerCheckListener);

        findView(R.id.read_tts_quit_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.read_tts_speed_decrease:
                adjustSpeed(-1);
                break;

            case R.id.read_tts_speed_increase:
                adjustSpeed(1);
                break;

            case R.id.read_tts_quit_layout:
                // A speed change still waiting to restart speech is dropped with it.
                handler.removeCallbacksAndMessages(null);
                // Stops speech and forces the reader view to repaint before the popup closes.
                speechHelper.stop();
                FBReaderApp.Instance().getViewWidget().repaintForcely();
                this.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Called from every show override. currentSpeed is refreshed each time, but the speed range
     * and speaker buttons are built only while the group is still empty. Later shows keep the
     * first list of speakers and the first range.
     */
    private void populateSpeakers() {
        currentSpeed = speechHelper.getNowSpeed(context);
        if (speakerGroup.getChildCount() == 0) {
            speedRange = speechHelper.getSpeedRange();
            List<Speaker> speakers = speechHelper.getSpeakers();
            Speaker selectedSpeaker = speechHelper.getNowSpeaker(context);
            if (speakers != null && !speakers.isEmpty()) {
                int total = speakers.size();
                int i = 0;
                for (Speaker speaker : speakers) {
                    // The last speaker gets no divider after it. With three speakers the group
                    // holds button, line, button, line, button.
                    boolean hideLine = i == total - 1;
                    // Speakers are matched by id, so the checked button follows the speaker
                    // SpeechHelper currently has. If that is null, no button is checked.
                    boolean checked = selectedSpeaker != null && speaker.getId().equals(selectedSpeaker.getId());
                    addSpeakerButton(speaker, hideLine, checked);
                    i++;
                }
            }
            // Attached only after the initial check, and only once, so building the list does not
            // restart speech.
            speakerGroup.setOnCheckedChangeListener(speakerCheckListener);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Each show variant fills in the speakers and refreshes currentSpeed before the popup
        // appears.
        populateSpeakers();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        populateSpeakers();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        populateSpeakers();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        populateSpeakers();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Buttons share the row equally through weight 1 and zero width. The radio circle is replaced
     * by a transparent drawable, so only the text, colored by a state list, marks the choice.
     */
    private void addSpeakerButton(Speaker speaker, boolean hideLine, boolean checked) {
        Resources r = context.getResources();
        RadioButton button = new RadioButton(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setClickable(true);
        button.setTag(speaker);
        // The hash code serves as the view id, which RadioGroup uses to track the checked child.
        button.setId(speaker.hashCode());
        button.setGravity(Gravity.CENTER);
        button.setTextColor(r.getColorStateList(R.color.rv3_radiobutton_color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.rv3_settings_font_size_big));
        button.setText(speaker.getName());
        RadioGroup.LayoutParams buttonParams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1);
        speakerGroup.addView(button, buttonParams);
        // Checked after being added, while the group has no listener yet.
        button.setChecked(checked);

        if (!hideLine) {
            View line = new View(context);
            line.setBackgroundColor(r.getColor(R.color.read_line_color));
            // A divider one pixel wide between speaker buttons.
            RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(1, RadioGroup.LayoutParams.MATCH_PARENT);
            speakerGroup.addView(line, lineParams);
        }
    }

    /**
     * Appends one timer choice. The Integer tag is what timerCheckListener saves, and the label
     * shows minutes (3600000 gives 60) or the no-timer text for 0.
     */
    private void addTimerButton(int timerValue, boolean checked) {
        Resources r = context.getResources();
        RadioButton button = new RadioButton(context);
        button.setBackgroundResource(R.drawable.rv3_left_radiobutton_selector);
        button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setClickable(true);
        button.setTag(timerValue);
        button.setId(getTimerViewId(timerValue));
        // Adding 0.5 before the int cast rounds the pixel value to the nearest whole number
        // instead of truncating it.
        int padding = (int) (DensityUtil.dip2px(context, 12) + 0.5);
        button.setPadding(padding, 0, padding, 0);
        button.setTextColor(r.getColorStateList(R.color.rv3_radiobutton_color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.rv3_settings_font_size_big));
        String title;
        if (timerValue == 0) {
            title = context.getString(R.string.read_speak_timer_none);
        } else {
            title = context.getString(R.string.read_speak_timer_time, timerValue / 60 / 1000);
        }
        button.setText(title);
        int height = (int) (DensityUtil.dip2px(context, 36) + 0.5);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, height);
        // Only buttons after the first get an 8dp gap on the left.
        if (timerGroup.getChildCount() > 0) {
            params.leftMargin = (int) DensityUtil.dip2px(context, 8);
        }
        button.setChecked(checked);
        timerGroup.addView(button, params);
    }

    private Handler handler;

    /**
     * Moves currentSpeed by diff (+1 or -1), but only while it is strictly inside the bound it
     * moves toward. With range (0, 9), a speed of 9 ignores plus and 0 ignores minus. speedRange
     * must already be set by a show. After a move the label updates at once, and speech restarts
     * 300 ms after the last tap, because each tap cancels the pending restart. Pressing plus three
     * times quickly from 5 restarts speech once, at 8.
     */
    private void adjustSpeed(int diff) {
        boolean adjust = false;
        if (diff > 0) {
            if (currentSpeed < speedRange.second) {
                currentSpeed += diff;
                adjust = true;
            }
        } else if (diff < 0) {
            if (currentSpeed > speedRange.first) {
                currentSpeed += diff;
                adjust = true;
            }
        }
        if (adjust) {
            updateSpeedTip(currentSpeed);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(delayedSpeakRunnable, 300);
        }
    }

    /**
     * Restarts speech with the current speaker at currentSpeed, and is skipped when there is no
     * plugin info.
     */
    private Runnable delayedSpeakRunnable = new Runnable() {
        @Override
        public void run() {
            if (pluginInfo != null) {
                ttsController.onStartTts(false, speechHelper.getNowSpeaker(context),
                        currentSpeed, pluginInfo.getPath());
            }
        }
    };
}
