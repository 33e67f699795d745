/*
 * Performs a simple HTTP GET with a shared OkHttp client on a new thread and hands the result to
 * Volley-style listeners on the main thread. One instance does the fetch; it then builds a second
 * instance marked for delivery and posts that to the main handler. When that second instance runs,
 * it calls the success listener with the body text, or the error listener with an empty
 * VolleyError.
 */
package com.fenvozo.livestore.apps;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class LibreHttp implements Runnable {

    private static OkHttpClient client;

    private final String url;
    private final Response.Listener ok;
    private final Response.ErrorListener err;
    private String body;
    /**
     * When true, run only delivers a body that has already been fetched and does no network work.
     * This is the main-thread half of the exchange.
     */
    private boolean deliver;

    private static Handler main;

    private LibreHttp(String url, Response.Listener ok,
                      Response.ErrorListener err) {
        this.url = url;
        this.ok = ok;
        this.err = err;
    }

    /**
     * The client is built lazily once and shared; synchronization stops two threads from each
     * building one. HTTP and HTTPS redirects are both followed.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()

                    .connectTimeout(20, TimeUnit.SECONDS)

                    .readTimeout(60, TimeUnit.SECONDS)

                    .followRedirects(true)

                    .followSslRedirects(true)
                    .build();
        }
        return client;
    }

    /**
     * The main-looper handler is made on the first call, so a result is always posted to the UI
     * thread, whichever thread calls get.
     */
    public static void get(String url, Response.Listener ok,
                           Response.ErrorListener err) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        new Thread(new LibreHttp(url, ok, err)).start();
    }

    @Override
    public void run() {
        // Exceptions thrown by the listeners are swallowed, so a failing callback cannot crash the
        // main thread.
        if (deliver) {
            try {
                if (body != null) {
                    if (ok != null) ok.onResponse(body);
                } else if (err != null) err.onErrorResponse(new VolleyError());
            } catch (Exception ignored) {

            }
            return;
        }

        String out = null;
        try {
            Request request = new Request.Builder().url(url).build();
            okhttp3.Response response = client().newCall(request).execute();
            // Only 2xx replies with a body produce text. A non-2xx status, a missing body or any
            // exception leaves out null, which leads to the error listener.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) out = body.string();
            }
            response.close();
        } catch (Exception ignored) {
            out = null;
        }
        // A new instance carries the result, so the fetching instance's fields are never written
        // from two threads.
        LibreHttp back = new LibreHttp(url, ok, err);
        back.body = out;
        back.deliver = true;
        main.post(back);
    }
}
