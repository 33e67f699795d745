/*
 * Robolectric tests of MainActivity against the stub panel that Host provides. The static login
 * and main helpers drive the real screens and poll Host.waitFor until the network answers; other
 * test classes reuse them to reach a logged-in state. The tests cover a new device sent to
 * LoginActivity with its generated identity, the selected playlist out of two, and a failed load.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvozo.livestore.activities.LoginActivity;
import com.fenvozo.livestore.apps.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void panel() throws Exception {
        // Runs Host.panel() before every test so each starts from the stub panel;
        // failedLoadShowsMessage calls it again to read its url.
        Host.panel();
    }

    /**
     * Logs in on the login screen, opened as MainActivity opens it, and returns that screen once
     * the panel has answered.
     */
    public static Activity login(String username, String password) throws Exception {
        // Marking first keeps LoginActivity open; LoginActivityTest shows that an unmarked login
        // screen forwards straight to MainActivity.
        LoginInfo.markNoList();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.hax_login).performClick();
        TextView status = login.findViewById(R.id.text_ativar_lista);
        // Waits until the screen finishes, which means the login was accepted, or until the status
        // leaves its "Verificando" text. The assertion fails if Host.waitFor gives up.
        assertTrue(Host.waitFor(() -> login.isFinishing() || !status.getText().toString().startsWith("Verificando")));
        return login;
    }

    public static Activity main() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView playlist = main.findViewById(R.id.txt_playlist);
        // Waits until MainActivity either hands over to the login screen or replaces its
        // "Carregando" text.
        assertTrue(Host.waitFor(() -> main.isFinishing() || !playlist.getText().toString().startsWith("Carregando")));
        return main;
    }

    @Test
    public void newDeviceOpensLoginScreenWithItsIdentity() throws Exception {
        Activity main = main();
        assertTrue(main.isFinishing());
        // Host.next returns the activity that main started, here the login screen.
        Activity login = Host.next(main);
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        String key = login.getSharedPreferences("PREF", Context.MODE_PRIVATE).getString("device_key", "");
        // The stored key is six digits, and the login screen shows that same key next to an
        // upper-case colon-separated address.
        assertTrue(key.matches("[0-9]{6}"));
        assertEquals(key, ((TextView) login.findViewById(R.id.txt_login_key)).getText().toString());
        assertTrue(((TextView) login.findViewById(R.id.txt_login_mac)).getText().toString()
                .matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    @Test
    public void showsSelectedOfTwoPlaylists() throws Exception {
        // A fixed identity replaces the generated one, so both logins below use the same key and
        // address.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", Context.MODE_PRIVATE).edit()
                .putString("device_key", "200001").putString("mac_address", "02:00:00:00:00:01").commit();
        assertTrue(login("ana", "alfa123").isFinishing());
        // A finishing login screen means the panel accepted those credentials.
        assertTrue(login("bruno", "beta456").isFinishing());
        // The last login's server is selected, though the list starts with the other.
        Activity main = main();
        // With playlists stored, MainActivity stays open instead of forwarding to login.
        assertFalse(main.isFinishing());
        assertEquals("Beta TV", ((TextView) main.findViewById(R.id.txt_playlist)).getText().toString());
        // The sport button must start SportActivity.
        main.findViewById(R.id.btn_sport).performClick();
        assertEquals(SportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsMessage() throws Exception {
        // Points the panel at the stub's old/ path, where the app_info request is expected to
        // fail.
        com.PanelUrl._panelUrl = Host.panel().url + "old/";
        Activity main = main();
        assertFalse(main.isFinishing());
        assertEquals("Falha ao carregar as listas.", ((TextView) main.findViewById(R.id.txt_playlist)).getText().toString());
    }
}
