/*
 * Stand-in for androidx.fragment.app.FragmentManager, which no registry reached here serves. It
 * hands on to the framework's android.app.FragmentManager.
 */
package androidx.fragment.app;

import android.app.Fragment;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentByTag(String tag) {
        return manager.findFragmentByTag(tag);
    }
}
