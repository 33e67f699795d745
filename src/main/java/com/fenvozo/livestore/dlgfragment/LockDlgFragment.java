/*
 * A PIN dialog. newInstance stores the expected PIN in the fragment arguments, and each press of
 * OK compares the typed text with it and calls one listener method. setOnPinEventListener must be
 * called before the user can press OK, because the click handler calls the listener directly.
 */
package com.fenvozo.livestore.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.fenvozo.livestore.R;

/**
 * Asks for the parental PIN and tells its listener whether the typed PIN is the one it was made
 * with.
 */
public class LockDlgFragment extends DialogFragment {

    public interface OnPinEventListener {
        void OnPinCorrect();

        void OnPinIncorrect();

        void OnPutPinCode();
    }

    /**
     * The listener is a plain field, not an argument, so a recreated fragment has none until it is
     * set again.
     */
    private OnPinEventListener listener;

    public static LockDlgFragment newInstance(String pin) {
        LockDlgFragment fragment = new LockDlgFragment();
        Bundle arguments = new Bundle();
        arguments.putString("pin", pin);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setOnPinEventListener(OnPinEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_lock, container, false);
        final EditText code = view.findViewById(R.id.txt_pin);
        view.findViewById(R.id.btn_pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text calls OnPutPinCode. An exact match dismisses the dialog and calls
                // OnPinCorrect. Anything else calls OnPinIncorrect and leaves the dialog open;
                // "0000 " with a trailing space does not match "0000".
                String pin = code.getText().toString();
                if (pin.length() == 0) {
                    listener.OnPutPinCode();
                } else if (pin.equals(getArguments().getString("pin"))) {
                    // The dialog is dismissed before the callback, so it is gone before the
                    // listener's follow-up runs.
                    dismiss();
                    listener.OnPinCorrect();
                } else {
                    listener.OnPinIncorrect();
                }
            }
        });
        return view;
    }
}
