/*
 * Checks how LibrePlaylistPick.apply chooses the saved playlist position from the stored app info.
 * pick stores a result list with ids 1 to count named L1 to Lcount, runs apply and reads the
 * position back. Successive calls therefore model playlists being added over time.
 */
package com.fenvozo.livestore.apps;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.AppInfoModel;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibrePlaylistPickTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper preferences = new PreferenceHelper(app);

    private int pick(int count) {
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (int id = 1; id <= count; id++) {
            // For count 2 this builds {"result":[{"id":1,"name":"L1"},{"id":2,"name":"L2"}]}.
            json.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"name\":\"L").append(id).append("\"}");
        }
        preferences.setSharedPreferenceAppInfo(new Gson().fromJson(json + "]}", AppInfoModel.class));
        LibrePlaylistPick.apply(app);
        return preferences.getSharedPreferencePlaylistPosition();
    }

    @Test
    public void pendingNameWinsOnceElseLastNewIdAndFirstRunChangesNothing() throws Exception {
        // Positions are list indexes. The first pick keeps the preset 1. Going from 2 to 4 ids
        // gives 3, which is id 4, the last new one. The remembered dns_name L1 beats the new id 5
        // once and gives index 0. Afterwards the newest id wins again (5, which is id 6), and a
        // call with no new ids keeps 5.
        preferences.setSharedPreferencePlaylistPosition(1);
        assertEquals(1, pick(2));
        assertEquals(3, pick(4));
        LibrePlaylistPick.remember(app, new JSONObject("{\"dns_name\":\"L1\"}"));
        assertEquals(0, pick(5));
        assertEquals(5, pick(6));
        assertEquals(5, pick(6));
    }
}
