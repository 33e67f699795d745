/*
 * Tests SearchActivity from a logged-in state reached as a user would reach it: login as ana,
 * MainActivity, then the search button. The stub server lists four channels. play clicks a channel
 * by name, answers the PIN dialog when one appears, and returns the data URI of the started player
 * intent. The tests check that unflagged channels play without a dialog, that flagged ones need
 * PIN 0000, and that typing narrows the list.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvozo.livestore.MainActivityTest;
import com.fenvozo.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class SearchActivityTest {
    private Activity search;
    private ListView list;

    /**
     * Logs in as ana, then opens the search from MainActivity, as a person would.
     */
    @Before
    public void open() throws Exception {
        String panel = Host.panel().url;
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", Context.MODE_PRIVATE).edit()
                .putString("device_key", "400001").putString("mac_address", "02:00:00:00:00:04").commit();
        MainActivityTest.login("ana", "alfa123");
        Activity main = MainActivityTest.main();
        main.findViewById(R.id.btn_search).performClick();
        search = Host.next(main);
        list = search.findViewById(R.id.search_list);
        // Four rows appear only after both the category and the stream requests have answered.
        assertTrue(Host.waitFor(() -> list.getCount() == 4));
    }

    /**
     * Clicks the channel and returns the stream that the player was handed, or null.
     */
    private String play(String name, String pin) {
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every row whose text equals the name, using its position as both position and
            // id.
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // Running the main looper lets a dialog shown by ContentPinGate be added before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) search.getFragmentManager().findFragmentByTag("libre_content_lock");
        // A dialog must appear exactly when a PIN is passed, so callers pass null for channels
        // expected to play at once.
        assertEquals(pin != null, dialog != null);
        if (dialog != null) {
            ((EditText) dialog.getDialog().findViewById(R.id.txt_pin)).setText(pin);
            dialog.getDialog().findViewById(R.id.btn_pin_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent intent = shadowOf(search).getNextStartedActivity();
        // No started activity means nothing was played, for example after a wrong PIN.
        if (intent == null) return null;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void safeChannelPlaysAtOnceAdultOnlyAfterPin() {
        assertTrue(play("Jornal 24h", null).endsWith("/alfa/live/ana/alfa123/101.ts"));
        // Caught by its name, then by its registered category alone.
        assertNull(play("Canal Hot 18+", "1234"));
        // "0000" is the parental PIN that PreferenceHelper returns while none is stored.
        assertNotNull(play("Canal Hot 18+", "0000"));
        assertNull(play("Canal Noturno", "9999"));
        assertTrue(play("Canal Noturno", "0000").endsWith("/104.ts"));
    }

    @Test
    public void searchFieldNarrowsList() {
        ((EditText) search.findViewById(R.id.search_text)).setText("canal");
        // "canal" matches "Canal Hot 18+" and "Canal Noturno" regardless of case, and they stay in
        // server order.
        assertEquals(2, list.getCount());
        assertEquals("Canal Hot 18+", list.getItemAtPosition(0));
    }
}
