/*
 * Fills the base dialog layout with a fixed title, the maintenance text from the arguments
 * rendered as HTML, and one exit button. The base class calls initArgs before bindViews and
 * initContent, so content is already read when the views are filled. The fragment is its own link
 * listener, so taps on links in the text go to onLinkClick.
 */
package app.sdk.ui.maintenance.dialog;

import app.core.AppHelper;
import app.core.HighlightLinkMovementMethod;
import app.core.HtmlTagHandler;
import app.core.SdkEvents;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.ui.base.dialog.BaseDialogFragment;

import com.m3839.sdk.common.widget.richtext.LineSpaceExtraTextView;

/**
 * Shown when game/init answers 1102: the server's maintenance text as HTML, with links opened in
 * the browser; its only button exits the game.
 */
public class MaintenanceDialogFragment extends BaseDialogFragment implements HighlightLinkMovementMethod.LinkClickListener {

    public String content;

    public TextView titleView;
    public LineSpaceExtraTextView contentView;
    public Button exitButton;

    @Override
    public String getLayoutName() {
        return "hykb_maintenance_dialog_fragment";
    }

    @Override
    public void bindViews(View view) {
        titleView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_tip_title"));
        contentView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_tip_content"));
        exitButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_negative"));
    }

    @Override
    public void initArgs() {
        // Null when the arguments lack this key; initContent then renders empty text.
        content = getArguments().getString("maintenance_content");
    }

    @Override
    public void initContent() {
        titleView.setText("维护公告");
        HighlightLinkMovementMethod movementMethod = new HighlightLinkMovementMethod();
        // Set before the text, so links in the rendered HTML are clickable and report back to this
        // fragment.
        movementMethod.listener = this;
        contentView.setMovementMethod(movementMethod);
        // Null content becomes empty text. HtmlTagHandler receives any tags that Html does not
        // handle itself.
        contentView.setCustomText(Html.fromHtml(content == null ? "" : content, null, new HtmlTagHandler()));
        exitButton.setText("退出游戏");
    }

    @Override
    public void bindEvents() {
        // Cancel is off and the base class ignores back by default, so besides the links this
        // button is the dialog's only way out.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1102 reaches the game as 2005 "Exit Game" (LoginCallback).
                dismissAllowingStateLoss();
                // The report carries the maintenance text and is sent after the dismiss and before
                // the app exits.
                SdkEvents.EventHolder.INSTANCE.report(1102, content);
                AppHelper.exitApp(getActivity());
            }
        });
    }

    @Override
    public boolean onLinkClick(TextView textView, String url) {
        AppHelper.openUrlInBrowser(getActivity(), url);
        return true;
    }
}
