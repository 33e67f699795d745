/*
 * Routes the login screen and fills in its device details. On the first fill for an activity,
 * route sends the user straight to MainActivity, unless markNoList was called before. In that case
 * the flag is used up and the login screen stays. The screen then shows the stored device key and
 * MAC in its text views and connects the refresh button.
 */
package com.fenvozo.livestore.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class LoginInfo {

    /**
     * The last activity that was routed. A later fill on that same instance skips routing, so the
     * screen is not redirected twice.
     */
    private static WeakReference<Activity> decided;
    /**
     * A one-shot flag. It lets the next newly routed activity stay on the login screen and is
     * cleared as soon as it is used.
     */
    private static boolean noList;

    private LoginInfo() {
    }

    private static void bindRefresh(Activity activity) {
        try {

            int id = activity.getResources().getIdentifier(
                    "btn_login_refresh", "id", "com.fenvozo.livestore");

            if (id != 0) {
                View button = activity.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new LibreRefresh(activity));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * If routing has already started MainActivity and finished this activity, the fields are not
     * filled.
     */
    public static void fill(Activity activity) {
        if (activity == null) return;
        if (route(activity)) return;
        bindRefresh(activity);
        try {
            SharedPreferences preferences = activity.getSharedPreferences(
                    "PREF", Context.MODE_PRIVATE);
            String key = preferences.getString("device_key", "");
            // The "883348" key value is shown as if blank, so the field shows the placeholder
            // instead; AutoLoginUi also refuses that key.
            if ("883348".equals(key)) key = "";
            set(activity, "txt_login_key", key);
            set(activity, "txt_login_mac",
                    preferences.getString("mac_address", ""));
        } catch (Exception ignored) {
        }
    }

    /**
     * Any failure while starting or finishing is ignored, so the current screen simply stays open.
     */
    public static void goMain(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setClassName(activity,
                    "com.fenvozo.livestore.MainActivity");
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception ignored) {

        }
    }

    public static void markNoList() {
        noList = true;
    }

    /**
     * The activity is recorded before the choice is made. A second call for the same instance
     * returns false even after goMain has run.
     */
    private static boolean route(Activity activity) {
        if (decided != null && decided.get() == activity) return false;
        decided = new WeakReference<Activity>(activity);
        if (noList) {
            noList = false;
            return false;
        }
        goMain(activity);
        return true;
    }

    private static void set(Activity activity, String field, String value) {
        // Null or empty values show the placeholder "aguardando...". The text is only set when it
        // differs, so repeated fills do not reset an unchanged view.
        if (value == null || value.length() == 0) value = "aguardando...";
        final int id = activity.getResources().getIdentifier(
                field, "id", "com.fenvozo.livestore");
        if (id == 0) return;

        View view = activity.findViewById(id);
        if (view instanceof TextView) {
            TextView text = (TextView) view;

            if (!value.contentEquals(text.getText())) text.setText(value);
        }
    }
}
