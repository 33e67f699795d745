/*
 * Tests LoginActivity through MainActivityTest.login against the stub panel, with a fixed device
 * key and address stored before each test. A good login must finish the screen, start MainActivity
 * with newlogin "1", and store the playlist name under libre_pending_dns. Wrong credentials, the
 * old panel path and a plain-http panel URL must each leave their own status message. Empty input
 * or an unusable identity must stop with the loading view hidden and the button enabled. The
 * screen must forward to MainActivity unless LoginInfo is marked.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.PanelUrl;
import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.MainActivityTest;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.apps.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The same "PREF" file that MainActivity and PreferenceHelper use, so values written here
     * reach the screens.
     */
    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("PREF", Context.MODE_PRIVATE);
    private String panel;

    @Before
    public void device() throws Exception {
        panel = Host.panel().url;
        // A fixed identity that the stub panel accepts, replacing whatever a previous run
        // generated.
        preferences.edit().putString("device_key", "300001").putString("mac_address", "02:00:00:00:00:02").commit();
    }

    private static String status(Activity login) {
        return ((TextView) login.findViewById(R.id.text_ativar_lista)).getText().toString();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void goodLoginOpensMainWithNewLoginAndPendingName() throws Exception {
        Activity login = MainActivityTest.login("ana", "alfa123");
        assertTrue(login.isFinishing());
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("newlogin"));
        // The accepted playlist's name waits under libre_pending_dns for MainActivity.
        assertEquals("Alfa TV", preferences.getString("libre_pending_dns", ""));
    }

    @Test
    public void panelFailuresShowTheirMessages() throws Exception {
        Activity login = MainActivityTest.login("ana", "wrong");
        assertFalse(login.isFinishing());
        // Rejected credentials keep the screen open and show this status.
        assertEquals("Nenhum DNS do painel aceitou esse usuário e senha.", status(login));

        // The same screen is reused: each press below runs with a changed panel URL, and each wait
        // ends once the status starts with the expected text.
        PanelUrl._panelUrl = panel + "old/";
        login.findViewById(R.id.hax_login).performClick();
        assertTrue(Host.waitFor(() -> status(login).startsWith("Instale")));

        // Swapping https for http must end in the connection-failure status rather than a panel
        // answer.
        PanelUrl._panelUrl = panel.replace("https:", "http:");
        login.findViewById(R.id.hax_login).performClick();
        assertTrue(Host.waitFor(() -> status(login).startsWith("Não foi possível conectar")));
        assertFalse(login.isFinishing());
    }

    @Test
    public void badInputOrIdentityStopsBeforeAnyRequest() throws Exception {
        // An empty username is refused on the screen itself.
        Activity login = MainActivityTest.login("", "alfa123");
        assertEquals("Informe usuário e senha válidos.", status(login));
        // Key 883348 with a valid address and a valid key with an empty address are both refused
        // the same way.
        for (String[] identity : new String[][]{{"883348", "02:00:00:00:00:02"}, {"300001", ""}}) {
            preferences.edit().putString("device_key", identity[0]).putString("mac_address", identity[1]).commit();
            login = MainActivityTest.login("ana", "alfa123");
            assertEquals("Reabra o app para atualizar a identificação do aparelho.", status(login));
            // After the refusal the loading view is hidden and the button enabled, so the user can
            // try again.
            assertEquals(View.GONE, login.findViewById(R.id.hax_loading).getVisibility());
            assertTrue(login.findViewById(R.id.hax_login).isEnabled());
        }
    }

    @Test
    public void screenGoesToMainUnlessMarkedAndShowsPlaceholderKey() {
        // Without markNoList, the screen finishes and starts MainActivity.
        Activity unmarked = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(unmarked.isFinishing());
        assertEquals(MainActivity.class.getName(), started(unmarked));

        // With key 883348 stored, the key field shows "aguardando...", and the refresh button
        // returns to MainActivity.
        preferences.edit().putString("device_key", "883348").commit();
        LoginInfo.markNoList();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("aguardando...", ((TextView) login.findViewById(R.id.txt_login_key)).getText().toString());
        login.findViewById(R.id.btn_login_refresh).performClick();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), started(login));
    }
}
