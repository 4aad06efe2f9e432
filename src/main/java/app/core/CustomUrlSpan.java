/*
 * Clickable text span that carries one parsed tag's info. A click is forwarded to
 * HtmlTagHandler.handleClick with the owning handler, and the tag's url is logged.
 */
package app.core;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

/**
 * url cclick span
 */
public class CustomUrlSpan extends ClickableSpan {
    public final HtmlTagHandler.TagInfo linkInfo;
    public final HtmlTagHandler owner;

    public CustomUrlSpan(final HtmlTagHandler owner, final HtmlTagHandler.TagInfo linkInfo) {
        this.owner = owner;
        this.linkInfo = linkInfo;
    }

    @Override
    public void onClick(final View view) {
        HtmlTagHandler.handleClick(owner);
        Log.i("HtmlTagHandler", "click custom url =" + linkInfo.url);
    }
}
