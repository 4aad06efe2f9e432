/*
 * Builds the keyboard in code. The constructor walks KEYS and starts a new horizontal row at every
 * third key, which gives four rows of three equal-width keys. On-screen taps and hardware keys
 * both funnel into onKey. onKey maps the two word labels to delete and hide and passes every other
 * label to the listener as a digit.
 */
package com.m3839.fcm.sdk.internal.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * On-screen digit keyboard: keys 1-9, "hide", 0 and delete, in four rows.
 */
public class DigitKeyboard extends LinearLayout {

    /** Key labels, row by row. */
    static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "隐藏", "0", "删除"};

    public OnDigitKeyboardClickListener listener;

    public DigitKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A row starts at i = 0, 3, 6 and 9, so row is set before the first key is added to
            // it.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Each click listener captures its own copy of the label, so every key reports itself.
            final String key = KEYS[i];
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setTextSize(20);
            keyView.setTextColor(Color.BLACK);
            keyView.setGravity(Gravity.CENTER);
            keyView.setPadding(0, 24, 0, 24);
            keyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            // Width 0 with weight 1 splits each row into three equal parts.
            row.addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnDigitKeyboardClickListener(OnDigitKeyboardClickListener listener) {
        this.listener = listener;
    }

    void onKey(String key) {
        // Keys pressed before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        if ("删除".equals(key)) {
            listener.onDigitDelete();
        } else if ("隐藏".equals(key)) {
            listener.hideKeyboardLayout();
        } else {
            listener.onDigitInput(key);
        }
    }

    /**
     * Feeds hardware digit and delete keys to the listener while the keyboard is shown.
     *
     * @return true when the key was handled
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // While the keyboard is hidden, keys are left unhandled for the rest of the view tree.
        if (getVisibility() != VISIBLE) {
            return false;
        }
        int code = event.getKeyCode();
        if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives "7".
            onKey(String.valueOf(code - KeyEvent.KEYCODE_0));
            return true;
        }
        if (code >= KeyEvent.KEYCODE_NUMPAD_0 && code <= KeyEvent.KEYCODE_NUMPAD_9) {
            onKey(String.valueOf(code - KeyEvent.KEYCODE_NUMPAD_0));
            return true;
        }
        // Backspace takes the same path as the on-screen delete key.
        if (code == KeyEvent.KEYCODE_DEL) {
            onKey("删除");
            return true;
        }
        return false;
    }

    public interface OnDigitKeyboardClickListener {
        void onDigitInput(String digit);

        void onDigitDelete();

        void hideKeyboardLayout();
    }
}
