package core;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Adds a fixed number of pixels below every line it covers.
 */
public class LineSpaceSpan implements LineHeightSpan {

    public final int extra;

    public LineSpaceSpan(int extra) {
        this.extra = extra;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        // Only descent and bottom grow, so the space goes under the text: extra 10 adds 10 px
        // below each line.
        fm.descent += extra;
        fm.bottom += extra;
    }
}
