/*
 * Shows text with extra line spacing by wrapping the whole text in a LineSpaceSpan sized from the
 * view's own text size. The span is added only when text is set through setCustomText; plain
 * setText gets no span.
 */
package com.m3839.sdk.common.widget.richtext;

import core.LineSpaceSpan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class LineSpaceExtraTextView extends TextView {

    public LineSpaceExtraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineSpaceExtraTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null content returns at once and leaves the current text unchanged.
     */
    public void setCustomText(CharSequence content) {
        if (content == null) return;
        // The extra spacing is the text size in pixels truncated to an int, so 42.5px text gives
        // 42px of extra spacing.
        int extra = (int) getTextSize(); // 修改这里的数值，可以设置行间距
        // A SpannableStringBuilder passed in gets the span added in place, so the caller's builder
        // keeps it; any other CharSequence is copied into a new builder first.
        if (content instanceof SpannableStringBuilder) {
            SpannableStringBuilder builder = (SpannableStringBuilder) content;
            builder.setSpan(new LineSpaceSpan(extra), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            builder.setSpan(new LineSpaceSpan(extra), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
        }
    }
}
