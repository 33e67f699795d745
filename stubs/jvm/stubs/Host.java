/*
 * Stand-in for the device that hosts the app, which Robolectric plays here: it points the app at
 * the stand-in panel, runs the main looper while the app's requests are answered, opens the next
 * activity that the app starts, and reads the screen as text.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.PanelUrl;
import com.gallarel.Config.MatrixApi;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public final class Host {
    private static PanelStandIn panel;

    private Host() {
    }

    /**
     * Starts the stand-in panel once, trusts its certificate, and points the app at it.
     */
    public static synchronized PanelStandIn panel() throws Exception {
        if (panel == null) {
            panel = new PanelStandIn(0, "stubs/panel-data.json");
            System.setProperty("javax.net.ssl.trustStore", panel.keyStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PanelStandIn.PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        PanelUrl._panelUrl = panel.url;
        MatrixApi.mApiUrl = panel.url;
        return panel;
    }

    /**
     * Runs the main looper until the condition holds, for 10 seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Runs the main looper until the activity starts another or its screen stays the same for a
     * second.
     */
    public static void settle(Activity activity) throws InterruptedException {
        String[] last = {screen(activity)};
        long[] since = {System.currentTimeMillis()};
        waitFor(() -> {
            String now = screen(activity);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return shadowOf(activity).peekNextStartedActivity() != null
                    || System.currentTimeMillis() - since[0] > 1000;
        });
    }

    /**
     * The activity that was started last, created and resumed; null when it is none of the app's.
     * Robolectric keeps one record of started activities for all: the older ones are dropped.
     */
    public static Activity next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * What the activity shows: a line for each text, field and page.
     */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        read(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void read(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof EditText) {
            out.append(id).append(" [").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            out.append(id).append(" page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) read(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
