package com.fenvozo.livestore.apps;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LibreHttpTest {
    private final AtomicReference<Object> body = new AtomicReference<>();
    private final AtomicReference<Object> error = new AtomicReference<>();
    /**
     * Whichever listener fires sets this, so a non-null value means a callback has arrived.
     */
    private final AtomicReference<Thread> thread = new AtomicReference<>();

    private void get(String url) throws Exception {
        LibreHttp.get(url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                thread.set(Thread.currentThread());
                body.set(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                thread.set(Thread.currentThread());
                error.set(e);
            }
        });
        // Host.waitFor keeps idling the main looper, because the callback is posted there; it
        // gives up after 10 seconds, which fails this assertion.
        assertTrue(Host.waitFor(() -> thread.get() != null));
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void bodyOfSuccessReachesListenerOnMainLooper() throws Exception {
        get(Host.panel().url + "sport.php");
        assertTrue(((String) body.get()).contains("sport.php"));
        assertNull(error.get());
    }

    @Test
    public void failingUrlReachesErrorListener() throws Exception {
        get(Host.panel().url + "missing.php");
        assertTrue(error.get() instanceof VolleyError);
        assertNull(body.get());
    }
}
