/*
 * Starts the app. It wires the search and sport buttons, gives the device a random MAC-style
 * address and a six-digit key in the "PREF" preferences the first time, then asks the panel's
 * app_info.php for this device's playlists. The answer passes to loaded, which stores it through
 * PreferenceHelper and calls LibrePlaylistPick.apply. It then either shows the selected playlist's
 * name or, when there is no playlist, marks LoginInfo and replaces this screen with LoginActivity.
 * A failed request leaves this screen open with the failure text.
 */
package com.fenvozo.livestore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.PanelUrl;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.livestore.activities.LoginActivity;
import com.fenvozo.livestore.activities.SearchActivity;
import com.fenvozo.livestore.apps.LibreHttp;
import com.fenvozo.livestore.apps.LibrePlaylistPick;
import com.fenvozo.livestore.apps.LoginInfo;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.AppInfoModel;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.List;

/**
 * Launcher. Loads the device's playlists from the panel and shows the selected one, or opens the
 * login screen when the device has none.
 */
public class MainActivity extends Activity {
    /**
     * Holds the selected playlist's name or the failure text; the tests treat text starting with
     * "Carregando" as the still-loading state.
     */
    private TextView playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playlist = findViewById(R.id.txt_playlist);
        open(R.id.btn_search, SearchActivity.class);
        open(R.id.btn_sport, SportActivity.class);

        // The device identity that the login screen shows and sends, made once.
        SharedPreferences preferences = getSharedPreferences("PREF", MODE_PRIVATE);
        // One generator serves both identity values below.
        SecureRandom random = new SecureRandom();
        // An empty string is the default, so this branch runs only while no address is stored.
        // Negative bytes print as their unsigned value, so bytes {2, -85, 0, 16, -1, 60} give
        // "02:AB:00:10:FF:3C".
        if (preferences.getString("mac_address", "").length() == 0) {
            byte[] mac = new byte[6];
            random.nextBytes(mac);
            // commit writes before returning, so the value exists before the request below reads
            // it back.
            preferences.edit().putString("mac_address", String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    mac[0], mac[1], mac[2], mac[3], mac[4], mac[5])).commit();
        }
        // nextInt(1000000) gives 0 to 999999, and %06d pads it, so 42 becomes "000042"; the tests
        // expect exactly six digits.
        if (preferences.getString("device_key", "").length() == 0) {
            preferences.edit().putString("device_key",
                    String.format("%06d", random.nextInt(1000000))).commit();
        }

        // The base URL is joined straight to app_info.php, so it must end with a slash; both
        // stored identity values go into the query.
        LibreHttp.get(PanelUrl._panelUrl + "app_info.php?mac_address="
                        + preferences.getString("mac_address", "")
                        + "&device_key=" + preferences.getString("device_key", ""),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Volley hands the body over as a String, which Gson turns into the model
                        // loaded works on.
                        loaded(new Gson().fromJson((String) response, AppInfoModel.class));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is stored on failure, and the screen stays open showing this
                        // text.
                        playlist.setText("Falha ao carregar as listas.");
                    }
                });
    }

    /**
     * The info is stored before the empty check, so a later screen reads the same answer. The
     * stored position is clamped to the last playlist: position 5 with two playlists gives min(5,
     * 1) = 1, the second.
     */
    private void loaded(AppInfoModel info) {
        PreferenceHelper preferences = new PreferenceHelper(this);
        preferences.setSharedPreferenceAppInfo(info);
        LibrePlaylistPick.apply(this);
        List<AppInfoModel.UrlModel> urls = info.getResult();
        if (urls == null || urls.isEmpty()) {
            // finish removes this screen, so going back from the login screen does not return to
            // an empty launcher.
            LoginInfo.markNoList();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        int position = Math.min(preferences.getSharedPreferencePlaylistPosition(), urls.size() - 1);
        playlist.setText(urls.get(position).getName());
    }

    /**
     * The class is final so the anonymous listener can capture it; each click starts a new
     * instance of that screen.
     */
    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
