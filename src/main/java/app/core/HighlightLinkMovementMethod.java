/*
 * Makes clickable spans in a TextView act as links with a pressed highlight. onTouchEvent maps
 * each touch to a text offset and finds the ClickableSpan under it. It highlights that span on
 * down and while moving over it, and on up fires it only if the finger lifts on the span it went
 * down on. highlight and removeHighlight share the instance-wide highlighting flag and a view tag
 * holding the added background span, so each removal undoes the matching highlight. A
 * LinkClickListener may take over the click.
 */
package app.core;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class HighlightLinkMovementMethod extends LinkMovementMethod {
    public static HighlightLinkMovementMethod instance;

    public final RectF lineBounds = new RectF();

    /**
     * True while a background span added by highlight is on the text. It turns repeated highlight
     * calls into no-ops and keeps removeHighlight from touching text that has no highlight.
     */
    public boolean highlighting;
    /**
     * hashCode of the last TextView touched, so the auto-link mask is cleared once each time the
     * touched view changes.
     */
    public int lastViewHash;

    public boolean tracking;
    public ClickableSpan pressedSpan;
    public LinkClickListener listener;

    public interface LinkClickListener {
        boolean onLinkClick(TextView textView, String url);
    }

    /**
     * Clears the remembered press and any highlight. It runs at the end of every up and cancel.
     */
    public final void reset(TextView textView) {
        tracking = false;
        pressedSpan = null;
        removeHighlight(textView);
    }

    public void highlight(TextView textView, ClickableSpan span, Spannable spannable) {
        if (this.highlighting) {
            return;
        }
        this.highlighting = true;

        final int spanStart = spannable.getSpanStart(span);
        final int spanEnd = spannable.getSpanEnd(span);
        final BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(textView.getHighlightColor());
        spannable.setSpan(backgroundSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The background span is kept as a view tag under an id looked up by name, so
        // removeHighlight can later remove this exact span object.
        final int id = AppHelper.getIdResId(textView.getContext(),"bettermovementmethod_highlight_background_span");
        textView.setTag(id, backgroundSpan);

        Selection.setSelection(spannable, spanStart, spanEnd);
    }

    public void removeHighlight(TextView textView) {
        if (!this.highlighting) {
            return;
        }
        this.highlighting = false;

        // Assumes the view's text is a Spannable, as it is when highlight added the span to it.
        Spannable spannable = (Spannable) textView.getText();
        final int id = AppHelper.getIdResId(textView.getContext(),"bettermovementmethod_highlight_background_span");
        BackgroundColorSpan backgroundSpan = (BackgroundColorSpan) textView.getTag(id);
        spannable.removeSpan(backgroundSpan);

        Selection.removeSelection(spannable);
    }

    protected static class LinkTarget {
        public ClickableSpan span;
        public String url;
        public LinkTarget(ClickableSpan span, String url) {
            this.span = span;
            this.url = url;
        }
        public static LinkTarget create(TextView textView, ClickableSpan span) {
            Spanned spanned = (Spanned)textView.getText();
            // For a URLSpan the target is its URL; for any other ClickableSpan it is the text the
            // span covers, e.g. a span over "terms" yields "terms".
            String target = (span instanceof URLSpan)
                ? ((URLSpan)span).getURL()
                : spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            return new LinkTarget(span, target);
        }
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        if (lastViewHash != textView.hashCode()) {
            lastViewHash = textView.hashCode();
            // Clearing the mask stops the TextView from auto-linking text set later, so only spans
            // already in the text are found here.
            textView.setAutoLinkMask(0);
        }

        final int x = (int) motionEvent.getX();
        final int y = (int) motionEvent.getY();

        // The touch coordinates turned into layout coordinates:
        // padding is subtracted here and scroll is added below.
        final int contentX = x - textView.getTotalPaddingLeft();
        final int contentY = y - textView.getTotalPaddingTop();

        // For example, a touch at x=120 with 20 px of left padding and scrollX 30 lands at layoutX
        // 130.
        final int layoutX = contentX + textView.getScrollX();
        final int layoutY = contentY + textView.getScrollY();

        final Layout layout = textView.getLayout();
        final int line = layout.getLineForVertical(layoutY);
        final int offset = layout.getOffsetForHorizontal(line, layoutX);

        lineBounds.left = layout.getLineLeft(line);
        lineBounds.top = layout.getLineTop(line);
        lineBounds.right = lineBounds.left + layout.getLineWidth(line);
        lineBounds.bottom = layout.getLineBottom(line);

        ClickableSpan clickableSpan = null;
        // getOffsetForHorizontal snaps to the nearest character even past the end of a line.
        // Without this bounds test, a tap in the blank space right of a short line would hit the
        // last span on it.
        if (lineBounds.contains(layoutX, layoutY)) {
            final ClickableSpan[] spans = spannable.getSpans(offset, offset, ClickableSpan.class);
            // When several spans cover the offset, the first one returned wins.
            for (Object span : spans) {
                if (span instanceof ClickableSpan) {
                    clickableSpan = (ClickableSpan)span;
                    break;
                }
            }
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The span under the down event is kept for the whole gesture. result stays true,
            // consuming events, while it is set.
            pressedSpan = clickableSpan;
        }

        final boolean result = pressedSpan != null;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!this.tracking) {
                    // A click needs the up to land on the same span as the down. Releasing
                    // elsewhere, or sliding from one link to another, fires nothing.
                    if (result && clickableSpan == pressedSpan) {
                        LinkTarget target = LinkTarget.create(textView, pressedSpan);

                        boolean block = false;
                        if (listener != null) {
                            // A true return suppresses the span's own onClick.
                            block = listener.onLinkClick(textView, target.url);
                        }

                        if (!block) {
                            pressedSpan.onClick(textView);
                        }
                    }
                }

                reset(textView);
                break;

            case MotionEvent.ACTION_CANCEL:
                reset(textView);
                return false;

            case MotionEvent.ACTION_DOWN:
                if (clickableSpan != null) {
                    this.highlight(textView, clickableSpan, spannable);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!this.tracking) {
                    if (clickableSpan != null) {
                        this.highlight(textView, clickableSpan, spannable);
                    } else {
                        // Moving off every span drops the highlight; moving onto a span highlights
                        // it unless a highlight is already shown.
                        this.removeHighlight(textView);
                    }
                }
                break;

            default:
                // Other actions return false and leave the press and highlight state as they are.
                return false;
        }

        return result;
    }
}
