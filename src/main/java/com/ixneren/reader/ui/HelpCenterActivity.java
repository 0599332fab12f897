/*
 * Shows a help centre with three tabs over one container. All three fragments are added once in
 * onCreate, and switching tabs only shows or hides them, so each keeps its state. Tab clicks and
 * the public refresh method go through selectTab, which also recolours the tab labels. Picker
 * results reach the feedback fragment through onActivityResult, and a sent feedback reloads the
 * third page and brings it to the front.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.activity.SlidingBackActivity;
import com.ixneren.reader.ui.fragment.FeedbackFragment;
import com.ixneren.reader.ui.fragment.HelpWebFragment;
import com.tortevio.txtmfdzs.R;

/** Help centre: three tabs, the help page, the feedback form and the user's own feedback page. */
public class HelpCenterActivity extends SlidingBackActivity implements View.OnClickListener {

    /** The flags (and tab names) of the two web pages. */
    public static final String useHelperTitle = "使用帮助";
    public static final String myFeedbackTitle = "我的反馈";

    private HelpWebFragment helpFragment;
    private FeedbackFragment feedbackFragment;
    private HelpWebFragment myFeedbackFragment;
    private TextView[] tabs;

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpCenterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_center);
        setTitle(R.string.txt_help_center);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_help_tab_help),
                (TextView) findViewById(R.id.tv_help_tab_feedback), (TextView) findViewById(R.id.tv_help_tab_mine)};
        tabs[0].setText(useHelperTitle);
        tabs[2].setText(myFeedbackTitle);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        helpFragment = new HelpWebFragment().newInstance(useHelperTitle);
        feedbackFragment = new FeedbackFragment();
        myFeedbackFragment = new HelpWebFragment().newInstance(myFeedbackTitle);
        // commitNow adds the fragments synchronously, so the selectTab call below can hide them
        // straight away; all three share fl_help_content and overlap until then.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_help_content, helpFragment)
                .add(R.id.fl_help_content, feedbackFragment).add(R.id.fl_help_content, myFeedbackFragment).commitNow();
        selectTab(0);
    }

    private void selectTab(int index) {
        Fragment[] pages = {helpFragment, feedbackFragment, myFeedbackFragment};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            tabs[i].setSelected(i == index);
            // The selected tab gets blue text and the others dark grey; the colours are ARGB ints
            // with full alpha.
            tabs[i].setTextColor(i == index ? 0xff1e88e5 : 0xff333333);
            if (i == index) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        // Committed at once, so the visible page matches the tab state before the click returns.
        transaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    /** A feedback was sent: show it on the user's feedback page. */
    public void refreshMyFeedback() {
        // Reloads the page first, then brings its tab (index 2) to the front.
        myFeedbackFragment.reload();
        selectTab(2);
    }

    /** The pictures of the feedback form changed. */
    public void refreshProblemFragment() {
        feedbackFragment.refreshPictureView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code, so the feedback fragment has to
        // tell which ones are its own.
        feedbackFragment.onPictureSelected(requestCode, resultCode, data);
    }
}
