package com.bravalia.band.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports a back key pressed while it has focus (typically with the soft keyboard
 * up) to its OnBackPressListener. The event is not consumed, so it still goes on to the IME and,
 * if the IME does not take it, to the activity's onKeyDown.
 */
public class BackPressEditText extends EditText {

    public interface OnBackPressListener {
        void onBackPress();
    }

    private OnBackPressListener mOnBackPressListener;

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 && mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
