package app.sdk.ui.maintenance.dialog;

import android.app.Activity;
import android.text.Html;
import android.text.Layout;
import android.widget.TextView;
import app.TestSupport;
import app.core.HighlightLinkMovementMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaintDebugTest {
    @Test
    public void dbg() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView tv = new TextView(activity);
        tv.setText(Html.fromHtml("see <a href='https://x'>link</a> and some plain words"));
        tv.setMovementMethod(new HighlightLinkMovementMethod());
        activity.setContentView(tv);
        TestSupport.await(() -> tv.getLayout() != null);
        Layout l = tv.getLayout();
        System.out.println("DBG w=" + tv.getWidth() + " h=" + tv.getHeight() + " lines=" + l.getLineCount() + " lw=" + l.getLineWidth(0) + " ll=" + l.getLineLeft(0) + " lt=" + l.getLineTop(0) + " lb=" + l.getLineBottom(0) + " text=" + tv.getText().getClass() + " pad=" + tv.getTotalPaddingLeft() + "," + tv.getTotalPaddingTop());
        StringBuilder sb = new StringBuilder(); for (float x = 0; x < 31; x += 0.5f) sb.append(x).append("->").append(l.getOffsetForHorizontal(0, x)).append(" "); System.out.println("DBG " + sb);
        System.out.println("DBG enabled=" + tv.isEnabled() + " mm=" + tv.getMovementMethod());
    }
}
