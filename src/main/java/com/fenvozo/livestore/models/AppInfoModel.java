/*
 * Gson model of the panel's app_info.php answer. result holds the device's playlists, each with a
 * server URL and the credentials that SearchActivity puts into player_api.php queries and stream
 * URLs. MainActivity treats a null result and an empty list alike as no playlist.
 */
package com.fenvozo.livestore.models;

import java.util.List;

/**
 * The device's app info from the panel: its playlists, each on a playlist server.
 */
public class AppInfoModel {
    private List<UrlModel> result;

    public List<UrlModel> getResult() {
        return result;
    }

    public static class UrlModel {
        private int id;
        private String name;
        private String url;
        private String username;
        private String password;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
