/*
 * Stand-in for androidx.fragment.app.FragmentActivity, which no registry reached here serves. It is
 * the framework's Activity; its fragment manager hands on to the framework's android.app one.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
