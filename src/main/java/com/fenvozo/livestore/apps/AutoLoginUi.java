/*
 * Runs the automatic-login screen. attach finds the login button by resource name and ties one
 * controller to it through the view tag. submit sends the username and password to the last
 * attached controller, which checks them and the stored device identity. A background thread then
 * posts them as JSON to the panel's login_auto.php. The reply comes back on the main thread, where
 * success stores the chosen DNS name and opens MainActivity. A pre-draw listener keeps putting
 * back the status text and the disabled button on every frame.
 */
package com.fenvozo.livestore.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.PanelUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class AutoLoginUi
        implements ViewTreeObserver.OnPreDrawListener {

    /**
     * A weak reference, so that a finished activity's controller can be collected; submit then
     * finds null and does nothing.
     */
    private static WeakReference<AutoLoginUi> current =
            new WeakReference<AutoLoginUi>(null);

    private final Activity activity;
    private final View button;
    private final View progress;
    private final TextView status;
    /**
     * A main-looper handler, so that the worker thread can hand its reply back for UI updates.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * True while a request is running. start ignores new submits, and onPreDraw keeps the button
     * disabled.
     */
    private boolean busy;
    /**
     * The last message shown. onPreDraw writes it back if something else changes the status view.
     */
    private String screenMessage =
            "Informe usuário e senha. Busca automática nos DNS.";

    private AutoLoginUi(Activity activity, View button) {
        this.activity = activity;
        this.button = button;
        progress = find("hax_loading");
        View text = find("text_ativar_lista");
        status = text instanceof TextView ? (TextView) text : null;
        if (status != null) message(screenMessage);
    }

    /**
     * LoginInfo.fill runs first and may send the user on to MainActivity and finish this activity;
     * the isFinishing check then stops the rest of setup.
     */
    public static void attach(Activity activity) {
        LoginInfo.fill(activity);
        if (activity == null || activity.isFinishing()) return;
        int id = activity.getResources().getIdentifier(
                "hax_login", "id", "com.fenvozo.livestore");

        View button = id == 0 ? null : activity.findViewById(id);
        if (button == null) return;

        AutoLoginUi controller;
        // A controller already stored in the button's tag is reused, so repeated attach calls add
        // no second pre-draw listener.
        if (button.getTag() instanceof AutoLoginUi) {
            controller = (AutoLoginUi) button.getTag();
        } else {
            controller = new AutoLoginUi(activity, button);
            button.setTag(controller);

            button.getViewTreeObserver().addOnPreDrawListener(controller);
        }
        // The latest attach always becomes the target of submit.
        current = new WeakReference<AutoLoginUi>(controller);
    }

    private View find(String name) {
        int id = activity.getResources().getIdentifier(
                name, "id", "com.fenvozo.livestore");
        return id == 0 ? null : activity.findViewById(id);
    }

    /**
     * Accepts 1 to 256 characters with no control characters. For example, a tab (0x09) or DEL
     * (0x7f) makes the value invalid, while spaces and accented letters pass.
     */
    public static boolean valid(String value) {
        if (value == null || value.length() < 1 || value.length() > 256) {
            return false;
        }
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7f) return false;
        }
        return true;
    }

    /**
     * Does nothing while no live controller exists, for example before attach or after its
     * activity was collected or is finishing.
     */
    public static void submit(String username, String password) {
        AutoLoginUi controller = current.get();
        if (controller == null || controller.activity.isFinishing()) {
            return;
        }
        controller.start(username, password);
    }

    /**
     * Shows the text in the status view when the layout has one, and falls back to a long Toast
     * when it does not.
     */
    private void message(String value) {
        screenMessage = value;
        if (status != null) {
            status.setText(value);
            status.setMaxLines(3);
        } else {
            Toast.makeText(activity, value, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the button off while busy and shows the progress view if the layout has one.
     */
    private void loading(boolean value) {
        busy = value;
        button.setEnabled(!value);
        if (progress != null) {
            progress.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    private void start(final String username, final String password) {
        // A second tap during a request is dropped, not queued.
        if (busy) return;
        if (!valid(username) || !valid(password)) {
            loading(false);
            message("Informe usuário e senha válidos.");
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences(
                "PREF", Context.MODE_PRIVATE);
        final String key = preferences.getString("device_key", "");
        final String mac = preferences.getString("mac_address", "");

        // The device key must be exactly six digits and must not be the "883348" value, and the
        // MAC must be non-empty. Otherwise nothing is sent and the user is told to reopen the app.
        if (key == null || !key.matches("[0-9]{6}") || "883348".equals(key) ||
                mac == null || mac.length() == 0) {
            loading(false);
            message("Reabra o app para atualizar a identificação do aparelho.");
            return;
        }
        loading(true);
        message("Verificando os DNS cadastrados no painel…");

        // The network call runs on its own thread because HttpURLConnection blocks. Every result,
        // including failure, ends up as a JSONObject with "success" and "message".
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = request(key, mac, username, password);
                } catch (Exception ignored) {
                    reply = new JSONObject();
                    try {
                        reply.put("success", false);
                        reply.put(
                                "message",
                                "Não foi possível conectar ao painel. Tente novamente.");
                    } catch (Exception ignoredJson) {
                    }
                }
                final JSONObject reply_ = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the request ran, so no UI is
                        // touched then and busy stays set.
                        if (activity.isFinishing()) return;
                        loading(false);
                        // On success, the reply's DNS name is stored for LibrePlaylistPick.apply,
                        // and MainActivity is started with "newlogin" set to "1" before this
                        // activity finishes.
                        if (reply_.optBoolean("success", false)) {
                            LibrePlaylistPick.remember(activity, reply_);
                            message("Lista importada com sucesso.");
                            Intent intent = new Intent();
                            intent.setClassName(activity,
                                    "com.fenvozo.livestore.MainActivity");
                            intent.putExtra("newlogin", "1");
                            activity.setResult(Activity.RESULT_OK);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            // A failure shows the panel's own "message" when present, and
                            // otherwise a default text.
                            message(reply_.optString(
                                    "message",
                                    "Nenhum DNS aceitou esse acesso. Confira usuário e senha."));
                        }
                    }
                });
            }
        }, "libre-auto-login").start();
    }

    /**
     * Posts the four fields as one JSON body and reads at most 32 KB of the reply. A 404 becomes a
     * fixed "install the update" reply. Any other non-2xx reply keeps its parsed body but is
     * forced to success=false.
     */
    private JSONObject request(String deviceKey, String mac,
                               String username, String password)
            throws Exception {
        final int MAX_RESPONSE = 32 * 1024;

        String base = PanelUrl._panelUrl;
        if (base == null) throw new IllegalStateException("panel unavailable");
        // Trailing slashes are removed, so a base ending in "api//" becomes "api" before
        // "/login_auto.php" is added.
        base = base.replaceAll("/+$", "");
        URL url = new URL(base + "/login_auto.php");
        // The credentials are only sent when the final URL uses HTTPS; anything else throws before
        // the connection opens.
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            throw new IllegalStateException("secure panel required");
        }

        JSONObject body = new JSONObject();
        body.put("device_key", deviceKey);
        body.put("mac_address", mac);
        body.put("username", username);
        body.put("password", password);
        byte[] payload = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(45000);
            // Redirects are not followed, so a 3xx reply is read as a non-2xx result rather than
            // sending the body to another host.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty(
                    "Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // Fixed-length streaming sends the body with its exact byte length and does not buffer
            // it inside the connection.
            connection.setFixedLengthStreamingMode(payload.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(payload);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            // For codes of 400 and above, the body comes from the error stream; either stream can
            // be null, which is treated as a failure.
            InputStream in = code >= 400
                    ? connection.getErrorStream()
                    : connection.getInputStream();
            if (in == null) throw new IllegalStateException("empty panel response");

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[2048];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The check runs before each write. With 2048-byte reads, sixteen full reads
                    // fill exactly 32768 bytes, and any further data throws.
                    if (output.size() + read > MAX_RESPONSE) {
                        throw new IllegalStateException("panel response too large");
                    }
                    output.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }

            // The body is still read for a 404 but thrown away, so a missing endpoint gets a clear
            // message even when its page is not JSON.
            if (code == 404) {
                JSONObject missing = new JSONObject();
                missing.put("success", false);
                missing.put("message", "Instale a atualização de login automático no painel.");
                return missing;
            }
            JSONObject result = new JSONObject(output.toString("UTF-8"));
            // A body with "success": true but an error status is still treated as failed.
            if (code < 200 || code >= 300) result.put("success", false);
            return result;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs before every frame of the button's view tree. Returning true never cancels drawing.
     */
    @Override
    public boolean onPreDraw() {
        // Once the activity is finishing, the listener removes itself, but only while the observer
        // is still alive, because removing from a dead observer throws.
        if (activity.isFinishing()) {
            if (button.getViewTreeObserver().isAlive()) {
                button.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            return true;
        }
        // Writes back the stored message if the status text was changed from outside.
        if (status != null && !screenMessage.contentEquals(status.getText())) {
            status.setText(screenMessage);
        }
        // Keeps the button disabled during a request even if other code enables it again.
        if (busy && button.isEnabled()) {
            button.setEnabled(false);
        }
        return true;
    }
}
