package com.fenvozo.livestore.models;

/**
 * A series entry as the playlist server lists it.
 */
public class SeriesModel {
    private String name;
    private String category_name;
    private String category_id;

    public String getName() {
        return name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_id() {
        return category_id;
    }
}
