/*
 * Drives ContentPinGate.show under Robolectric. The PIN dialog is looked up by its tag in the
 * framework fragment manager, filled in and confirmed, and a shared counter records how often the
 * guarded task ran. One test checks a stored parental PIN of 4321 against an empty, a wrong and
 * the right entry; the other checks that a plain Activity only gets a toast.
 */
package com.fenvozo.livestore.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fenvozo.livestore.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentPinGateTest {
    /**
     * Each test gets a new instance, so the count starts at 0; task increments it, so runs equals
     * the number of times the gate let the task through.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable task = runs::incrementAndGet;

    private static DialogFragment dialog(Activity activity) {
        // The fragment transaction started by show is committed on the main looper, so it must be
        // idled before the tag lookup can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("libre_content_lock");
    }

    private static void type(DialogFragment dialog, String pin) {
        ((EditText) dialog.getDialog().findViewById(R.id.txt_pin)).setText(pin);
        dialog.getDialog().findViewById(R.id.btn_pin_ok).performClick();
        // Idles again so that posted work, such as the dismissal, has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taskRunsOnceAfterStoredPin() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Stores 4321 as the parental PIN under the preference file and key that the test expects
        // the gate to compare against.
        activity.getSharedPreferences("PREF", 0).edit().putString("parent_password", "4321").commit();
        ContentPinGate.show(activity, task);
        DialogFragment dialog = dialog(activity);
        // A second show while the dialog is open must not add another fragment; the size check
        // below expects exactly one.
        ContentPinGate.show(activity, task);
        dialog(activity);
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        // The same dialog object is reused throughout: the empty and the wrong entry each leave it
        // open with a toast and do not run the task.
        type(dialog, "");
        assertEquals("Digite o PIN parental.", ShadowToast.getTextOfLatestToast());
        type(dialog, "0000");
        assertEquals("PIN incorreto.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runs.get());
        type(dialog, "4321");
        assertEquals(1, runs.get());
        // After the right PIN has run the task once, the fragment is gone, so the tag lookup gives
        // null.
        assertNull(dialog(activity));
    }

    @Test
    public void withoutFragmentActivityOnlyToasts() {
        // A plain Activity has no support fragment manager, so the gate can only toast, and runs
        // stays 0.
        ContentPinGate.show(Robolectric.buildActivity(Activity.class).setup().get(), task);
        assertEquals("Conteúdo protegido pelo filtro parental.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runs.get());
    }
}
