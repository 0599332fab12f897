/*
 * Builds a horizontal title bar from a layout resource and routes its taps and search input to two
 * listeners set by the host. The centre shows one of three things (title, logo or search box), and
 * setTitle, showEditMode and setSearchKeyword each switch those views' visibility so only one
 * shows at a time. The searchEditable flag, set by setSearchKeyword, is shared by the text watcher
 * and onClick. An editable box reports typed text to the input listener, while a read-only box
 * reports taps as onSearchBarClick. Taps do nothing until setOnTitleBarClickListener has been
 * called.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.txtmfdzs.R;

/**
 * The top bar: a left button (icon, round picture or text, with a red dot), a centre that shows
 * the app logo, a title or a search box, an action (search) button and a right button.
 */
public class TitleBarView extends LinearLayout implements View.OnClickListener {

    /** Taps on the bar's parts; implement the ones needed. */
    public interface OnTitleBarClickListener {
        /**
         * Every callback has an empty default body, so a listener overrides only the taps it cares
         * about and the rest are ignored.
         */
        default void onLeftClick() {
        }

        default void onRightClick() {
        }

        /** The title text. */
        default void onTitleClick() {
        }

        /** The centre when it shows no title (the app logo). */
        default void onCenterClick() {
        }

        /** The search box when it can't be edited. */
        default void onSearchBarClick() {
        }

        /** The action (search) button beside the right button. */
        default void onActionClick() {
        }
    }

    private final ImageView leftImage;
    private final TextView leftText;
    private final View redDot;
    private final TextView titleText;
    private final TextView logoText;
    private final EditText searchEdit;
    private final View actionImage;
    private final ImageView rightImage;
    private final TextView rightText;
    private final View rightLayout;
    private OnTitleBarClickListener listener;
    private SearchInputListener inputListener;
    /**
     * Set only by setSearchKeyword. When true, text changes reach inputListener and onClick
     * ignores taps on the box; when false it is the reverse. setTitle leaves it unchanged but
     * hides the box.
     */
    private boolean searchEditable;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        // The attrs passed to super may already set a background, so the default colour is applied
        // only when none was given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_title_bg);
        }
        // Inflates the layout's children into this view; the findViewById lookups below must come
        // after it or they return null.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar_common, this);
        leftImage = (ImageView) findViewById(R.id.common_title_left_image);
        leftText = (TextView) findViewById(R.id.common_title_left_text);
        redDot = findViewById(R.id.common_title_red_dot);
        titleText = (TextView) findViewById(R.id.common_title_text);
        logoText = (TextView) findViewById(R.id.common_title_logo);
        searchEdit = (EditText) findViewById(R.id.common_title_search);
        actionImage = findViewById(R.id.common_title_action);
        rightImage = (ImageView) findViewById(R.id.common_title_right_image);
        rightText = (TextView) findViewById(R.id.common_title_right_text);
        rightLayout = findViewById(R.id.common_title_right);
        // The left container is registered here but not named in onClick, so its taps reach the
        // final else branch there.
        findViewById(R.id.common_title_left).setOnClickListener(this);
        titleText.setOnClickListener(this);
        logoText.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        actionImage.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, e.g. typing "ab" reports "a" then "ab", untrimmed. Because
                // setSearchKeyword sets searchEditable before setText, filling an editable box
                // also reports the keyword here, while filling a read-only box reports nothing.
                if (inputListener != null && searchEditable) {
                    inputListener.onInputChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputListener != null) {
                    inputListener.onInputConfirmed(getSearchKeyword());
                }
                // Returning true marks any editor action, such as the keyboard's search key, as
                // handled even when no input listener is set; the listener gets the trimmed text
                // from getSearchKeyword.
                return true;
            }
        });
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setInputListener(SearchInputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Shows title in the centre (null: the app logo). In edit mode the action button is hidden.
     */
    public void setTitle(CharSequence title, boolean editMode) {
        // Hides the search box so the centre shows only the title or, for a null title, the logo.
        searchEdit.setVisibility(GONE);
        titleText.setText(title);
        // e.g. setTitle(null, false) shows the logo and the action button; setTitle("Books", true)
        // shows the title and hides the action button.
        titleText.setVisibility(title == null ? GONE : VISIBLE);
        logoText.setVisibility(title == null ? VISIBLE : GONE);
        actionImage.setVisibility(editMode ? GONE : VISIBLE);
    }

    /** Edit mode: the centre asks to pick books, the right button is shown. */
    public void showEditMode() {
        setTitle(getContext().getString(R.string.common_title_edit), true);
        // setTitle does not touch the right button, so edit mode makes it visible here.
        rightLayout.setVisibility(VISIBLE);
    }

    /** Shows the search box holding keyword; when not editable a tap on it is onSearchBarClick. */
    public void setSearchKeyword(String keyword, boolean editable) {
        // Set before setText below so the text watcher already sees the new mode when the keyword
        // is filled in.
        searchEditable = editable;
        titleText.setVisibility(GONE);
        logoText.setVisibility(GONE);
        actionImage.setVisibility(GONE);
        searchEdit.setVisibility(VISIBLE);
        searchEdit.setText(keyword);
        // A box that can't take focus opens no keyboard, so a tap on it becomes a plain click
        // handled in onClick.
        searchEdit.setFocusable(editable);
        searchEdit.setFocusableInTouchMode(editable);
        searchEdit.setCursorVisible(editable);
    }

    public String getSearchKeyword() {
        // Surrounding spaces are dropped, e.g. "  tale " gives "tale"; an empty box gives "".
        return searchEdit.getText().toString().trim();
    }

    public void setLeftDrawable(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(VISIBLE);
        leftText.setVisibility(GONE);
    }

    /** A round picture (e.g. the user's avatar) as the left button. */
    public void setLeftRoundImage(Bitmap bitmap) {
        // setCircular clips the bitmap to a circle whose diameter is its shorter side.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        leftImage.setImageDrawable(drawable);
        leftImage.setVisibility(VISIBLE);
        // The left button shows either an image or text; each left setter hides the other one.
        leftText.setVisibility(GONE);
    }

    public void setLeftText(int resId) {
        leftText.setText(resId);
        leftText.setVisibility(VISIBLE);
        leftImage.setVisibility(GONE);
    }

    public void setRightDrawable(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
        // Both right setters make the container visible, undoing an earlier
        // setRightVisibility(GONE).
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
        rightImage.setVisibility(GONE);
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and applies it to the whole right button, image
        // and text alike.
        rightLayout.setVisibility(visibility);
    }

    public void showRedDot() {
        redDot.setVisibility(VISIBLE);
    }

    public void hideRedDot() {
        redDot.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every tap is dropped, the left button's included.
        if (listener == null) {
            return;
        }
        if (v == titleText) {
            listener.onTitleClick();
        } else if (v == logoText) {
            listener.onCenterClick();
        } else if (v == searchEdit) {
            // A tap on an editable box only places the cursor; only a read-only box acts as a
            // button.
            if (!searchEditable) {
                listener.onSearchBarClick();
            }
        } else if (v == actionImage) {
            listener.onActionClick();
        } else if (v == rightLayout) {
            listener.onRightClick();
        } else {
            // Reached by the left container, the only other view registered with this listener.
            listener.onLeftClick();
        }
    }
}
