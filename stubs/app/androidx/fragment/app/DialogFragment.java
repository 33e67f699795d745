/*
 * Stand-in for androidx.fragment.app.DialogFragment, which no registry reached here serves. It is
 * the framework's android.app.DialogFragment, shown through the FragmentManager stand-in.
 */
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
