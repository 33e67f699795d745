/*
 * Puts a piece of content behind the parental PIN. show opens a lock dialog with the stored parent
 * password and gives it a listener that holds the content's Runnable. The Runnable runs only when
 * the dialog reports a correct PIN; a wrong or missing PIN shows a Toast.
 */
package com.fenvozo.livestore.apps;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.livestore.dlgfragment.LockDlgFragment;
import com.fenvozo.livestore.helper.PreferenceHelper;

public final class ContentPinGate
        implements LockDlgFragment.OnPinEventListener {

    private Context context;
    private Runnable task;

    public ContentPinGate(Context context, Runnable task) {
        this.context = context;
        this.task = task;
    }

    /**
     * Without a FragmentActivity no dialog can be shown, so the user gets a "protected content"
     * Toast and the task never runs.
     */
    public static void show(Context context, Runnable task) {
        if (!(context instanceof FragmentActivity)) {
            Toast.makeText(
                    context, "Conteúdo protegido pelo filtro parental.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        FragmentManager manager =
                ((FragmentActivity) context)
                        .getSupportFragmentManager();
        // If a lock dialog with this tag is already showing, the call returns, so quick repeated
        // taps open only one dialog.
        if (manager.findFragmentByTag("libre_content_lock") != null) return;

        PreferenceHelper preferences = new PreferenceHelper(context);
        // The dialog gets the stored parent password when it is created, so the PIN it compares
        // against is the one current when show was called.
        LockDlgFragment fragment = LockDlgFragment.newInstance(
                preferences.getSharedPreferenceParentPassword());
        fragment.setOnPinEventListener(new ContentPinGate(context, task));
        fragment.show(manager, "libre_content_lock");
    }

    /**
     * The task runs each time the dialog reports a correct PIN.
     */
    @Override
    public void OnPinCorrect() {
        task.run();
    }

    @Override
    public void OnPinIncorrect() {
        Toast.makeText(context, "PIN incorreto.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPutPinCode() {
        Toast.makeText(context, "Digite o PIN parental.",
                Toast.LENGTH_SHORT).show();
    }
}
