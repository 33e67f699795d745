/*
 * Lists the live channels of the playlist that MainActivity selected, narrows them by name, and
 * plays the one clicked. onCreate reads the stored app info and playlist position, loads the
 * server's live categories, and registers them with AdultFilter. Only then does it load the
 * streams into channels. filter rebuilds shown and the adapter in one loop, so a row position
 * indexes both. A click plays at once through libreAllowedLiveSearch, or, for a channel
 * AdultFilter flags, goes through ContentPinGate with a LiveSearchContinuation carrying the same
 * channel and position.
 */
package com.fenvozo.livestore.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.apps.AdultFilter;
import com.fenvozo.livestore.apps.ContentPinGate;
import com.fenvozo.livestore.apps.LibreHttp;
import com.fenvozo.livestore.apps.LiveSearchContinuation;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the live channels of the selected playlist. Adult channels open only after the parental
 * PIN.
 */
public class SearchActivity extends FragmentActivity {
    /**
     * channels keeps every loaded stream in server order; shown keeps the matches of the current
     * search text, one entry per adapter row.
     */
    private final List<EPGChannel> channels = new ArrayList<EPGChannel>();
    private final List<EPGChannel> shown = new ArrayList<EPGChannel>();
    private ArrayAdapter<String> adapter;
    private EditText search;
    private AppInfoModel.UrlModel playlist;
    private String server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        PreferenceHelper preferences = new PreferenceHelper(this);
        AppInfoModel info = preferences.getSharedPreferenceAppInfo();
        // With no stored info or no playlists there is nothing to search, so the screen closes at
        // once.
        if (info == null || info.getResult() == null || info.getResult().isEmpty()) {
            finish();
            return;
        }
        // Uses the same clamp as MainActivity, so both screens pick the same playlist for the same
        // stored position.
        playlist = info.getResult().get(
                Math.min(preferences.getSharedPreferencePlaylistPosition(), info.getResult().size() - 1));
        server = playlist.getUrl().replaceAll("/+$", "");

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is a valid index into shown because filter adds to shown and
                // the adapter together.
                EPGChannel channel = shown.get(position);
                if (AdultFilter.isAdultModel(channel)) {
                    ContentPinGate.show(SearchActivity.this,
                            new LiveSearchContinuation(SearchActivity.this, channel, position, true));
                } else {
                    libreAllowedLiveSearch(channel, position, true);
                }
            }
        });
        search = findViewById(R.id.search_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is rebuilt after every edit, including clearing the field, which
                // matches every named channel again.
                filter();
            }
        });

        // Categories first, so they are registered before any channel can be clicked.
        load("get_live_categories", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Categories are registered under type code 0, the code the tests use for live
                // channels.
                List<CategoryModel> categories = new Gson().fromJson((String) response,
                        new TypeToken<List<CategoryModel>>() { }.getType());
                AdultFilter.registerCategories(categories, 0);
                // Streams are requested only after the categories arrive; if the category request
                // fails, the streams are never loaded and only the toast appears.
                load("get_live_streams", new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        List<EPGChannel> loaded = new Gson().fromJson((String) response,
                                new TypeToken<List<EPGChannel>>() { }.getType());
                        // The list is appended to, not replaced; it is filled once per onCreate.
                        channels.addAll(loaded);
                        filter();
                    }
                });
            }
        });
    }

    /**
     * Builds a player_api.php query for the given action. Uri.encode keeps credentials from
     * splitting the query, so a password "a&b" is sent as "a%26b". Both requests share the same
     * failure toast.
     */
    private void load(String action, Response.Listener ok) {
        LibreHttp.get(server + "/player_api.php?username="
                        + Uri.encode(playlist.getUsername()) + "&password="
                        + Uri.encode(playlist.getPassword()) + "&action=" + action,
                ok, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SearchActivity.this, "Falha ao carregar os canais.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void filter() {
        // Both sides are lower-cased with Locale.ROOT, so "canal" matches "Canal Hot 18+".
        // Channels with a null name are never shown.
        String text = search.getText().toString().toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (EPGChannel channel : channels) {
            if (channel.getName() != null && channel.getName().toLowerCase(Locale.ROOT).contains(text)) {
                shown.add(channel);
                adapter.add(channel.getName());
            }
        }
    }

    /**
     * Plays the channel's live stream in the device's video player.
     */
    public void libreAllowedLiveSearch(EPGChannel channel, Integer position, Boolean clicked) {
        if (clicked) {
            Uri stream = Uri.parse(server + "/live/" + playlist.getUsername()
                    + "/" + playlist.getPassword() + "/" + channel.getStream_id() + ".ts");
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(stream, "video/*"));
        }
    }
}
