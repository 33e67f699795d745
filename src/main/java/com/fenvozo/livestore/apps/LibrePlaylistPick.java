/*
 * Picks which playlist entry to select after the app's URL list has been refreshed. remember
 * stores the DNS name from a successful auto-login. apply then selects the entry with that name;
 * failing that, it selects an entry whose id was not in the id set saved last time. apply always
 * replaces the saved id set and clears the stored name, so each choice applies only once.
 */
package com.fenvozo.livestore.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.AppInfoModel;

import java.util.List;

import org.json.JSONObject;

public final class LibrePlaylistPick {
    private LibrePlaylistPick() {
    }

    public static void apply(Context context) {
        if (context == null)
            return;

        try {
            PreferenceHelper preferences = new PreferenceHelper(context);
            AppInfoModel info = preferences.getSharedPreferenceAppInfo();
            if (info == null)
                return;

            List<AppInfoModel.UrlModel> urls = info.getResult();
            if (urls == null)
                return;

            SharedPreferences state = context.getSharedPreferences(
                    "PREF", Context.MODE_PRIVATE);
            // The DNS name stored by remember. It is blank when no auto-login has taken place
            // since the last apply.
            String pendingName = state.getString("libre_pending_dns", "");
            // Null on the very first apply, so nothing counts as new until one id set has been
            // saved.
            String knownIds = state.getString("libre_known_ids", null);
            // Ids are saved as ",1,2,5,". Commas at both ends let the contains check match whole
            // ids only, so ",1," is not found inside ",12,".
            StringBuilder nextIds = new StringBuilder(",");
            int pendingPosition = -1;
            int newPosition = -1;

            int total = urls.size();
            for (int index = 0; index < total; ++index) {
                AppInfoModel.UrlModel item = urls.get(index);
                if (item == null) {
                    continue;
                }

                String id = String.valueOf(item.getId());
                nextIds.append(id).append(",");

                // If several entries share the pending name, the last one in the list wins.
                if (pendingName.length() != 0 &&
                        pendingName.equals(item.getName())) {
                    pendingPosition = index;
                }
                // If the saved set is ",1,2," and the list holds ids 1, 2 and 5, the entry with id
                // 5 becomes the new position. With several new ids, the last one wins.
                if (knownIds != null &&
                        !knownIds.contains("," + id + ",")) {
                    newPosition = index;
                }
            }

            // A pending auto-login name takes priority over a newly appeared id. When neither is
            // found, the stored playlist position stays unchanged.
            int selected = pendingPosition >= 0
                    ? pendingPosition
                    : newPosition;
            if (selected >= 0) {
                preferences.setSharedPreferencePlaylistPosition(selected);
            }
            // commit writes the data synchronously, so the next apply sees the new id set and no
            // pending name.
            state.edit()
                    .putString("libre_known_ids", nextIds.toString())
                    .remove("libre_pending_dns")
                    .commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * A reply without "dns_name" stores an empty string, and apply treats that as no pending name.
     */
    public static void remember(Context context, JSONObject reply) {
        if (context == null || reply == null)
            return;
        try {
            String dnsName = reply.optString("dns_name", "");
            context.getSharedPreferences("PREF", Context.MODE_PRIVATE)
                    .edit().putString("libre_pending_dns", dnsName).commit();
        } catch (Exception ignored) {
        }
    }
}
