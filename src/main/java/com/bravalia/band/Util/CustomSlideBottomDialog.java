package com.bravalia.band.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bravalia.band.R;

import java.util.Arrays;
import java.util.List;

/**
 * Full-screen translucent dialog whose panel slides up from the bottom with up to three wheels.
 * The layout holds the panel (panelId), the blank area above it (emptyId), and by fixed ids a
 * title TextView (slidePopupTitle), NumberPickers slidePopupPicker_1.._3 (one per non-null list)
 * and the buttons slidePopupLeftBtn / slidePopupRightBtn. The left button and a tap on the blank
 * area call the left (cancel) listener, the right button the right listener; the dialog never
 * closes itself, the listeners do (close() then dismiss()).
 */
public class CustomSlideBottomDialog extends Dialog {

    private static final int[] PICKER_IDS = {R.id.slidePopupPicker_1, R.id.slidePopupPicker_2, R.id.slidePopupPicker_3};

    private final String mTitle;
    private final int mLayout;
    private final View.OnClickListener mLeftListener;
    private final View.OnClickListener mRightListener;
    private final List<List<String>> mItems;
    private final int[] mSelected;
    private final int mPanelId;
    private final int mEmptyId;
    private final NumberPicker[] mPickers = new NumberPicker[3];
    private View mPanel;

    public CustomSlideBottomDialog(Context context, String title, int layout,
                                   View.OnClickListener leftListener, View.OnClickListener rightListener,
                                   List<String> items1, List<String> items2, List<String> items3,
                                   int select1, int select2, int select3, int panelId, int emptyId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTitle = title;
        mLayout = layout;
        mLeftListener = leftListener;
        mRightListener = rightListener;
        mItems = Arrays.asList(items1, items2, items3);
        mSelected = new int[]{select1, select2, select3};
        mPanelId = panelId;
        mEmptyId = emptyId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setDimAmount(0.6f);
        setContentView(mLayout);

        TextView title = (TextView) findViewById(R.id.slidePopupTitle);
        if (title != null) {
            title.setText(mTitle);
        }
        for (int i = 0; i < PICKER_IDS.length; i++) {
            NumberPicker picker = (NumberPicker) findViewById(PICKER_IDS[i]);
            List<String> items = mItems.get(i);
            if (picker == null) {
                continue;
            }
            if (items == null || items.isEmpty()) {
                picker.setVisibility(View.GONE);
                continue;
            }
            // The wheel is turned, never typed into, so its text field must not take focus.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(0);
            picker.setMaxValue(items.size() - 1);
            picker.setDisplayedValues(items.toArray(new String[items.size()]));
            picker.setValue(mSelected[i]);
            mPickers[i] = picker;
        }
        findViewById(R.id.slidePopupLeftBtn).setOnClickListener(mLeftListener);
        findViewById(R.id.slidePopupRightBtn).setOnClickListener(mRightListener);
        View empty = findViewById(mEmptyId);
        if (empty != null) {
            empty.setOnClickListener(mLeftListener);
        }

        mPanel = findViewById(mPanelId);
        if (mPanel != null) {
            Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            slideUp.setDuration(250);
            mPanel.startAnimation(slideUp);
        }
    }

    /**
     * Stops the slide animation, so a dismiss() right after it takes the panel away at once.
     */
    public void close() {
        if (mPanel != null) {
            mPanel.clearAnimation();
        }
    }

    /** Selected index of the wheel in column 2 (0-based). */
    public int getCurrentItem_2() {
        return getCurrentItem(1);
    }

    /** Label of the selected entry in column 1, as it was passed in. */
    public String getCurrentItemString_1() {
        return getCurrentItemString(0);
    }

    public String getCurrentItemString_2() {
        return getCurrentItemString(1);
    }

    public String getCurrentItemString_3() {
        return getCurrentItemString(2);
    }

    private int getCurrentItem(int column) {
        return mPickers[column] != null ? mPickers[column].getValue() : mSelected[column];
    }

    private String getCurrentItemString(int column) {
        List<String> items = mItems.get(column);
        return items == null ? "" : items.get(getCurrentItem(column));
    }
}
