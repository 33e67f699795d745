/*
 * The program's start here, where Robolectric stands in for the device: starts the stand-in
 * panel, launches MainActivity, and takes up each activity that the app opens next, printing what
 * every screen shows. Given -Dstart.user and -Dstart.pass, it types them on the login screen and
 * presses its button, as a person would. Run by the README's start command, not by the tests.
 */
package stubs;

import android.app.Activity;
import android.widget.EditText;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PanelStandIn panel = Host.panel();
        System.out.println("stand-in panel at " + panel.url);
        String user = System.getProperty("start.user");
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            while (activity != null) {
                Host.settle(activity);
                System.out.println("== " + activity.getClass().getSimpleName() + "\n" + Host.screen(activity));
                if (activity instanceof LoginActivity && user != null) {
                    ((EditText) activity.findViewById(R.id.login_username)).setText(user);
                    ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("start.pass"));
                    activity.findViewById(R.id.hax_login).performClick();
                    System.out.println("(login as " + user + ")");
                    user = null;
                } else {
                    activity = Host.next(activity);
                }
            }
        } finally {
            panel.stop();
        }
    }
}
