/*
 * Decodes a Base64 constant once, when the class loads, into the shared panel base URL that other
 * classes add paths to.
 */
package com;

import android.util.Base64;

public class PanelUrl {
    public static String _panelUrl;

    static {
        byte[] decode = Base64.decode("aHR0cHM6Ly9saWJyZXBhaW5lbC50b3AvbmV3aWJvL2FwaS8=", Base64.DEFAULT);
        _panelUrl = new String(decode);
    }
}
