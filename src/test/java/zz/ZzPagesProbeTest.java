package zz;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.m3839.fcm.sdk.internal.ui.*;

@RunWith(RobolectricTestRunner.class)
public class ZzPagesProbeTest {
    @Test
    public void probe() {
        System.out.println("MARK host");
        Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("MARK contact");
        Robolectric.buildActivity(HykbContactActivity.class).setup().get();
        System.out.println("MARK mode");
        Robolectric.buildActivity(HykbFcmModeActivity.class).setup().get();
        System.out.println("MARK pwd");
        Robolectric.buildActivity(HykbPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(), HykbPasswordActivity.class).putExtra("key_action","set_password")).setup().get();
        System.out.println("MARK dialog");
        Robolectric.buildActivity(HykbFcmDialogActivity.class).setup().get();
        System.out.println("MARK end");
    }
}
