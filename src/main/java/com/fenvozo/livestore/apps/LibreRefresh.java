/*
 * A click listener that sends the user to MainActivity and closes the current activity.
 */
package com.fenvozo.livestore.apps;

import android.app.Activity;
import android.view.View;

public final class LibreRefresh implements View.OnClickListener {

    private final Activity activity;

    public LibreRefresh(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginInfo.goMain(activity);
    }
}
