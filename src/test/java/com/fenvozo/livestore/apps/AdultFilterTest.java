/*
 * Unit tests of AdultFilter with models built from JSON. Names and category names match as whole
 * words regardless of accents. A category registered under type code 0, 1 or 2 flags models of the
 * matching type by category_id until it is cleared with null. The @After clears all three codes so
 * that registrations kept from one test do not affect the next.
 */
package com.fenvozo.livestore.apps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class AdultFilterTest {
    private static <T> T json(String json, Class<T> type) {
        // Single quotes become double quotes so the JSON fits in Java literals: {'name':'X'}
        // becomes {"name":"X"}.
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    private static List<CategoryModel> categories(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), new TypeToken<List<CategoryModel>>() { }.getType());
    }

    @After
    public void clear() {
        // Passing null for codes 0, 1 and 2 removes every registration made by a test.
        for (int type = 0; type < 3; type++) AdultFilter.registerCategories(null, type);
    }

    @Test
    public void namesAndCategoryNamesMatchWholeWordsWithoutAccents() {
        assertTrue(AdultFilter.isAdultModel(json("{'name':'Canal Erótico','category_name':'Filmes'}", EPGChannel.class)));
        assertTrue(AdultFilter.isAdultModel(json("{'name':'Jornal','category_name':'Adultos'}", EPGChannel.class)));
        // "World Class" is not flagged, because a match must be a whole word, not letters inside
        // one.
        assertFalse(AdultFilter.isAdultModel(json("{'name':'World Class','category_name':'Esportes'}", EPGChannel.class)));
        assertTrue(AdultFilter.isAdultLabel("Big Ass TV"));
        // Spaced letters count as a match, but "x x xylo" does not, because its last x starts a
        // longer word.
        assertTrue(AdultFilter.isAdultLabel("Canal x x x"));
        assertFalse(AdultFilter.isAdultLabel("x x xylo"));
        assertFalse(AdultFilter.isAdultLabel(null));
    }

    @Test
    public void registeredCategoryDecidesPerTypeCode() {
        List<CategoryModel> list = categories("[{'category_id':'7','category_name':'Hot XXX'},{'category_id':'8','category_name':'Kids'}]");
        AdultFilter.registerCategories(list, 0);
        assertTrue(AdultFilter.isAdultModel(json("{'name':'Canal 7','category_id':'7'}", EPGChannel.class)));
        assertFalse(AdultFilter.isAdultModel(json("{'name':'Canal 8','category_id':'8'}", EPGChannel.class)));
        // A channel with a null category_id is not flagged, even with categories registered.
        assertFalse(AdultFilter.isAdultModel(json("{'name':'Canal','category_id':null}", EPGChannel.class)));
        // Not registered for VOD and series yet.
        assertFalse(AdultFilter.isAdultModel(json("{'name':'Filme','category_id':'7'}", MovieModel.class)));
        // Registering the same list under codes 1 and 2 makes movies and series with category 7
        // flagged too.
        AdultFilter.registerCategories(list, 1);
        AdultFilter.registerCategories(list, 2);
        assertTrue(AdultFilter.isAdultModel(json("{'name':'Filme','category_id':'7'}", MovieModel.class)));
        assertTrue(AdultFilter.isAdultModel(json("{'name':'Série','category_id':'7'}", SeriesModel.class)));
        // Registering null under code 0 removes category 7, so the same channel is no longer
        // flagged.
        AdultFilter.registerCategories(null, 0);
        assertFalse(AdultFilter.isAdultModel(json("{'name':'Canal 7','category_id':'7'}", EPGChannel.class)));
    }
}
