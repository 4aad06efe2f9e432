/*
 * Robolectric tests of the maintenance dialog shown when the init request answers code 1102, and
 * of HighlightLinkMovementMethod on its own. touch turns a range of text offsets into a screen
 * point by scanning the layout, then sends a real touch event, so links are hit the way a finger
 * would hit them. highlights counts the background spans the movement method adds while a link is
 * pressed.
 */
package app.sdk.ui.maintenance.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.TestSupport;
import app.core.AppHelper;
import app.core.AppSession;
import app.core.HighlightLinkMovementMethod;

import com.m3839.union.fcm.UnionFcmParam;
import com.m3839.union.fcm.login.FcmController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceDialogTest {

    /**
     * Link target inside the maintenance HTML; the tests check that the started intent carries it
     * as data.
     */
    private static final String URL = "https://notice.example/m";

    private SdkServer server;

    @Before
    public void setUp() {
        // The server first: the SDK's URLs are fixed when its classes load.
        server = TestSupport.server();
        // The login session is cleared so login goes through the init request again.
        AppSession.LoginHolder.INSTANCE.reset();
    }

    /**
     * Sends a down or up event at the first point of the line whose text offset lies in
     * [from, to]; searched, since the offset found for a point depends on the text measuring.
     */
    private static void touch(TextView tv, int action, int from, int to) {
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(from);
        float x = layout.getLineLeft(line);
        int offset = layout.getOffsetForHorizontal(line, x);
        // Steps right half a pixel at a time from the line's left edge until the offset under x
        // falls in the range.
        while (offset < from || offset > to) {
            x += 0.5f;
            // Fails rather than loops forever if the range is never found before the end of the
            // line.
            assertTrue(x < layout.getLineLeft(line) + layout.getLineWidth(line));
            offset = layout.getOffsetForHorizontal(line, x);
        }
        // Layout coordinates are relative to the text area; adding the total left and top padding
        // gives view coordinates.
        x += tv.getTotalPaddingLeft();
        // The vertical middle of the line, so the hit cannot slip onto the next line.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; a meta state of 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        tv.dispatchTouchEvent(event);
        // After dispatch, the event goes back to the pool.
        event.recycle();
    }

    private static int highlights(TextView tv) {
        // The whole text is scanned; the movement method's press highlight is a
        // BackgroundColorSpan.
        return ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), BackgroundColorSpan.class).length;
    }

    @Test
    public void initMaintenanceShowsTextOpensLinkAndExits() {
        // Code 1102 with maintenanceContent holding an HTML anchor around the last two characters.
        server.reply("game/init", "{\"code\":1102,\"msg\":\"维护\",\"data\":{\"maintenanceContent\":"
                + "\"系统维护中，详见<a href='" + URL + "'>公告</a>\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        FcmController controller = FcmController.Singleton.INSTANCE;
        // The controller's activity, config and listener are set directly; login reads them.
        controller.activity = activity;
        controller.config = new UnionFcmParam.Builder().setGameId("g1").build();
        controller.listener = (code, msg) -> codes.add(code);

        controller.login();
        // The dialog is found by its tag, and the wait lasts until its content view has a layout,
        // because touch needs one.
        TestSupport.await(() -> {
            DialogFragment d = (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag("com.hykb.sdk:initial.maintenance");
            return d != null && d.getView() != null
                    && ((TextView) d.getView().findViewById(AppHelper.getIdResId(activity, "tv_tip_content"))).getLayout() != null;
        });
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("com.hykb.sdk:initial.maintenance");
        TextView content = dialog.getView().findViewById(AppHelper.getIdResId(activity, "tv_tip_content"));
        String text = content.getText().toString();
        // The HTML was rendered: the tags are gone and only the link's text is left.
        assertEquals("系统维护中，详见公告", text);

        // The link text is two characters long, so its offsets are link to link + 2.
        int link = text.indexOf("公告");
        touch(content, MotionEvent.ACTION_DOWN, link, link + 2);
        touch(content, MotionEvent.ACTION_UP, link, link + 2);
        // A down and an up on the link start an activity whose data is the link URL.
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getDataString());

        // Long text scrolls in a box of at most 340dp, also when measured without a height limit.
        content.setText(TextUtils.join("\n", Collections.nCopies(100, text)));
        // The content's grandparent is the box whose height is limited.
        View box = (View) content.getParent().getParent();
        box.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 340 dp in pixels, rounded half up; at density 1.0 this is (int) (340 + 0.5) = 340.
        assertEquals((int) (340 * activity.getResources().getDisplayMetrics().density + 0.5f), box.getMeasuredHeight());

        // The negative button reports 2005 and finishes the activity.
        dialog.getView().findViewById(AppHelper.getIdResId(activity, "dlg_btn_negative")).performClick();
        assertEquals(List.of(2005), codes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movementMethodHighlightsAndHandsOverOnlyReleasesOnTheLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView tv = new TextView(activity);
        // "link" covers offsets 0 to 4 and the plain words start on the second line, after the
        // line break.
        tv.setText(Html.fromHtml("<a href='" + URL + "'>link</a> and some<br>plain words"));
        List<String> clicked = new ArrayList<>();
        HighlightLinkMovementMethod method = new HighlightLinkMovementMethod();
        method.listener = (view, url) -> clicked.add(url);
        tv.setMovementMethod(method);
        activity.setContentView(tv);
        // Waits until the view has a layout, because touch reads it.
        TestSupport.await(() -> tv.getLayout() != null);
        String text = tv.getText().toString();
        int plain = text.indexOf("plain");

        // The press alone adds one highlight span.
        touch(tv, MotionEvent.ACTION_DOWN, 0, 4);
        assertEquals(1, highlights(tv));
        // Releasing on the link reports its URL once and removes the highlight.
        touch(tv, MotionEvent.ACTION_UP, 0, 4);
        assertEquals(List.of(URL), clicked);
        assertEquals(0, highlights(tv));

        touch(tv, MotionEvent.ACTION_DOWN, 0, 4);
        assertEquals(1, highlights(tv));
        // Releasing on plain text after pressing the link removes the highlight but reports no
        // click.
        touch(tv, MotionEvent.ACTION_UP, plain, plain + 5);
        assertEquals(1, clicked.size());
        assertEquals(0, highlights(tv));
    }
}
