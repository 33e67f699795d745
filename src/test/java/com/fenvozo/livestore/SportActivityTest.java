/*
 * Checks SportActivity against the stub panel. It loads the panel's sport.php in its webView. A
 * back press steps back through web history while there is any and finishes the screen once there
 * is none. A null panel URL makes it finish at once.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.PanelUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

    @Test
    public void loadsSportPageAndBackStepsThroughHistory() throws Exception {
        String panel = Host.panel().url;
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        ShadowWebView web = shadowOf(sport.webView);
        assertEquals(panel + "sport.php", web.getLastLoadedUrl());
        // Robolectric loads no pages, so the history is set by hand with setCanGoBack.
        web.setCanGoBack(true);
        sport.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(sport.isFinishing());
        web.setCanGoBack(false);
        sport.onBackPressed();
        assertTrue(sport.isFinishing());
    }

    @Test
    public void finishesWithoutPanel() {
        // With no panel base URL, creating the screen must end with it finishing.
        PanelUrl._panelUrl = null;
        assertTrue(Robolectric.buildActivity(SportActivity.class).setup().get().isFinishing());
    }
}
