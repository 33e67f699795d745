/*
 * Reads and writes state in the same "PREF" file where MainActivity keeps the device identity: the
 * parental PIN, the panel's app info as Gson JSON, and the selected playlist index. Setters use
 * commit, which writes before returning.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.AppInfoModel;
import com.google.gson.Gson;

/**
 * Typed access to the "PREF" SharedPreferences.
 */
public class PreferenceHelper {
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    public String getSharedPreferenceParentPassword() {
        // "0000" is returned while no PIN is stored; the search tests unlock adult channels with
        // it.
        return preferences.getString("parent_password", "0000");
    }

    /**
     * The app info last stored, or null when none is.
     */
    public AppInfoModel getSharedPreferenceAppInfo() {
        String json = preferences.getString("app_info", null);
        // The JSON is parsed again on every call, so each caller gets its own object.
        return json == null ? null : new Gson().fromJson(json, AppInfoModel.class);
    }

    public void setSharedPreferenceAppInfo(AppInfoModel info) {
        preferences.edit().putString("app_info", new Gson().toJson(info)).commit();
    }

    public int getSharedPreferencePlaylistPosition() {
        return preferences.getInt("playlist_position", 0);
    }

    public void setSharedPreferencePlaylistPosition(int position) {
        preferences.edit().putInt("playlist_position", position).commit();
    }
}
