/*
 * Decides whether a live channel, movie or series counts as adult content. It checks the item's
 * name and category name against one pattern, and then checks the name of the category that the
 * item's category id points to. Category lists for the three kinds are kept in static fields. They
 * must be given through registerCategories before the id lookup can find anything; until then it
 * always reports false.
 */
package com.fenvozo.livestore.apps;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import java.text.Normalizer;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class AdultFilter {
    private static List<CategoryModel> liveCategories;
    /**
     * Applied to text that is already lowercased and stripped of accents. Some words count
     * anywhere in the text, while short words such as "sex" or "ass" count only as whole words, so
     * "class" does not match because the lookbehind sees "l". Spaced triples such as "x.x.x" match
     * only when no letter or digit touches them.
     */
    private static Pattern pattern = Pattern.compile("(?:adult|x{3,}|(?<![\\p{L}\\p{N}])x[\\s\\p{Z}._-]*x[\\s\\p{Z}._-]*x(?![\\p{L}\\p{N}])|porn|nsfw|hentai|erotic|brazzers|brasileirinhas|bang[\\s\\p{Z}]*bros|blowjob|milf|only[\\s\\p{Z}_-]*fans|playboy|sexy[\\s\\p{Z}]*hot|(?:\\+[\\s\\p{Z}]*18|18[\\s\\p{Z}]*\\+)|(?<![\\p{L}\\p{N}])(?:sex|sexo|sexy|anal|ass|fuck|prive|privacy|sensual|mature|18[\\s\\p{Z}]*anos)(?![\\p{L}\\p{N}]))");
    private static List<CategoryModel> seriesCategories;
    private static List<CategoryModel> vodCategories;

    /**
     * Joins name and category name with a newline, so that a single pattern search covers both.
     * Null items give an empty label, which never matches.
     */
    public static String getLabel(EPGChannel epgChannel) {
        if (epgChannel != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(epgChannel.getName());
            stringBuilder.append("\n");
            stringBuilder.append(epgChannel.getCategory_name());
            return stringBuilder.toString();
        }
        return "";
    }

    public static String getLabel(MovieModel movieModel) {
        if (movieModel != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(movieModel.getName());
            stringBuilder.append("\n");
            stringBuilder.append(movieModel.getCategory_name());
            return stringBuilder.toString();
        }
        return "";
    }

    public static String getLabel(SeriesModel seriesModel) {
        if (seriesModel != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(seriesModel.getName());
            stringBuilder.append("\n");
            stringBuilder.append(seriesModel.getCategory_name());
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Type 0 means live, 1 means VOD, and any other value means series. The first category whose
     * id matches decides the result, so a later duplicate id is never checked. An unknown id, a
     * null id or an unregistered list gives false.
     */
    public static boolean isAdultCategoryId(String categoryId, int type) {
        if (categoryId != null) {
            List<CategoryModel> categories = type != 0 ? type != 1 ? seriesCategories : vodCategories : liveCategories;
            if (categories != null) {
                Iterator<CategoryModel> it = categories.iterator();
                while (it.hasNext()) {
                    CategoryModel categoryModel = it.next();
                    if (categoryModel != null && categoryId.equals(categoryModel.getId())) {
                        return isAdultLabel(categoryModel.getName());
                    }
                }
            }
        }
        return false;

    }

    public static boolean isAdultLabel(String label) {
        if (label != null) {
            // Lowercases with Locale.ROOT, splits accented letters with NFD and removes the
            // combining marks. For example, "Pornô" becomes "porno", and "porn" is then found.
            return pattern.matcher(Normalizer.normalize(label.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}+", "")).find();
        }
        return false;
    }

    /**
     * A cheap label match returns true at once. Only a clean label leads to the category-list
     * lookup, which uses type 0.
     */
    public static boolean isAdultModel(EPGChannel epgChannel) {
        if (epgChannel != null) {
            if (!isAdultLabel(getLabel(epgChannel))) {
                return isAdultCategoryId(epgChannel.getCategory_id(), 0);

            }
            return true;
        }
        return false;

    }

    /**
     * Works like the channel version, but the category lookup uses type 1, the VOD list.
     */
    public static boolean isAdultModel(MovieModel movieModel) {
        if (movieModel != null) {
            if (!isAdultLabel(getLabel(movieModel))) {
                return isAdultCategoryId(movieModel.getCategory_id(), 1);

            }
            return true;
        }
        return false;

    }

    /**
     * Works like the channel version, but the category lookup uses type 2, which falls into the
     * series list.
     */
    public static boolean isAdultModel(SeriesModel seriesModel) {
        if (seriesModel != null) {
            if (!isAdultLabel(getLabel(seriesModel))) {
                return isAdultCategoryId(seriesModel.getCategory_id(), 2);

            }
            return true;
        }
        return false;

    }

    /**
     * Stores the caller's list reference as it is, using the same type mapping as
     * isAdultCategoryId. Passing null turns off id-based matching for that type.
     */
    public static void registerCategories(List<CategoryModel> categories, int type) {
        if (type != 0) {
            if (type != 1) {
                seriesCategories = categories;
            } else {
                vodCategories = categories;

            }
        } else {
            liveCategories = categories;

        }
    }
}
