package com.fenvozo.livestore.models;

/**
 * A live channel as the playlist server's get_live_streams lists it.
 */
public class EPGChannel {
    private String name;
    private String category_name;
    private String category_id;
    private String stream_id;

    public String getName() {
        return name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getStream_id() {
        return stream_id;
    }
}
