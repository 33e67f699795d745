package com.fenvozo.livestore.models;

/**
 * A category as the playlist server's player_api.php lists it.
 */
public class CategoryModel {
    private String category_id;
    private String category_name;

    public String getId() {
        return category_id;
    }

    public String getName() {
        return category_name;
    }
}
