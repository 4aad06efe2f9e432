/*
 * Configures a numeric password field in code: input is masked, a length filter caps it, and a
 * text watcher calls notifyListener after every change. notifyListener reports the whole current
 * text as full or not full, so the listener sees every edit, including removals by deleteLast.
 */
package com.m3839.fcm.sdk.internal.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Masked field for the 4-digit guardian password; tells its listener whether it is full.
 */
public class PasswordEditText extends EditText {

    /** Password length. */
    public static final int LENGTH = 4;

    public OnPasswordFullListener listener;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Brings up a numeric soft keyboard in its password variant.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // setFilters replaces any filters set from layout attributes, and input past four
        // characters is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyListener();
            }
        });
    }

    /**
     * Sets the listener; a visible field reports its state at once, so the button waits for 4
     * digits.
     */
    public void setOnPasswordFullListener(OnPasswordFullListener listener) {
        this.listener = listener;
        // A hidden field reports nothing until its text changes.
        if (getVisibility() == VISIBLE) {
            notifyListener();
        }
    }

    /** Removes the last digit. */
    public void deleteLast() {
        Editable text = getText();
        // An empty field is left alone, so no change event fires.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    void notifyListener() {
        // Changes made before a listener exists are not replayed, apart from the report made when
        // the listener is set.
        if (listener == null) {
            return;
        }
        String text = getText().toString();
        // With the filter in place, only 4 digits reach this branch: "123" gives
        // onPasswordNotFull("123") and "1234" gives onPasswordFull("1234").
        if (text.length() >= LENGTH) {
            listener.onPasswordFull(text);
        } else {
            listener.onPasswordNotFull(text);
        }
    }

    public interface OnPasswordFullListener {
        void onPasswordFull(String password);

        void onPasswordNotFull(String password);
    }
}
