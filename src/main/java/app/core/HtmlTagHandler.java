package app.core;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml tag handler for the SDK's own link tag, {@code <url>address</url>}: the text
 * between the tags is the address, and it becomes a CustomUrlSpan.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * One link of the content; also marks where an open tag started.
     */
    public static class TagInfo {
        public String url;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"url".equalsIgnoreCase(tag)) {
            return;
        }
        int len = output.length();
        if (opening) {
            // A zero-length MARK_MARK span stays at the open position while the link text is
            // appended after it.
            output.setSpan(new TagInfo(), len, len, Spanned.SPAN_MARK_MARK);
            return;
        }
        TagInfo[] marks = output.getSpans(0, len, TagInfo.class);
        if (marks.length == 0) {
            return;
        }
        // The last mark found is taken as the open tag that this closing tag ends.
        TagInfo info = marks[marks.length - 1];
        int start = output.getSpanStart(info);
        output.removeSpan(info);
        // An empty <url></url> gets no span, but its mark is still removed.
        if (start < len) {
            info.url = output.subSequence(start, len).toString();
            output.setSpan(new CustomUrlSpan(this, info), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Called by a CustomUrlSpan the movement method's listener did not take. The link's view
     * listener opens the address, so there is nothing left to do here.
     */
    public static void handleClick(HtmlTagHandler handler) {
    }
}
