/*
 * Maps a theme's primary color string to its background color and style resource. A fixed table of
 * twenty entries is built on the first lookup and kept in a static list. findByPrimary matches by
 * exact string and returns a separate teal theme object when nothing matches.
 */
package app.model;

import android.graphics.Color;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;

public class ColorTheme {
    private String primary;
    private String background;
    private int themeRes;

    /**
     * Null until the first findByPrimary call, then shared by every later lookup.
     */
    private static List<ColorTheme> themes;

    public ColorTheme(String primary, String background, int themeRes){
        this.primary = primary;
        this.background = background;
        this.themeRes = themeRes;
    }

    private String getPrimary() {
        return primary;
    }

    private static List<ColorTheme> defaultThemes(){
        ArrayList<ColorTheme> list = new ArrayList<>();
        // This first primary color is the same string UserDataHelper gives the default favorite.
        list.add(new ColorTheme("#0a84bc", "#E7F3F8", R.style.AppTheme));
        list.add(new ColorTheme("#F44336", "#FFEBEE", R.style.AppThemeRed));
        list.add(new ColorTheme("#E91E63", "#FCE4EC", R.style.AppThemePink));
        list.add(new ColorTheme("#9C27B0", "#F3E5F5", R.style.AppThemePurple));
        list.add(new ColorTheme("#673AB7", "#EDE7F6", R.style.AppThemeDeepPurple));
        list.add(new ColorTheme("#3F51B5", "#E8EAF6", R.style.AppThemeIndigo));
        list.add(new ColorTheme("#2196F3", "#E3F2FD", R.style.AppThemeBlue));
        list.add(new ColorTheme("#03A9F4", "#E1F5FE", R.style.AppThemeLightBlue));
        list.add(new ColorTheme("#00BCD4", "#E0F7FA", R.style.AppThemeCyan));
        list.add(new ColorTheme("#009688", "#E0F2F1", R.style.AppThemeTeal));
        list.add(new ColorTheme("#4CAF50", "#E8F5E9", R.style.AppThemeGreen));
        list.add(new ColorTheme("#8BC34A", "#F1F8E9", R.style.AppThemeLightGreen));
        list.add(new ColorTheme("#CDDC39", "#F9FBE7", R.style.AppThemeLime));
        list.add(new ColorTheme("#FFEB3B", "#FFFDE7", R.style.AppThemeYellow));
        list.add(new ColorTheme("#FFC107", "#FFF8E1", R.style.AppThemeAmber));
        list.add(new ColorTheme("#FF9800", "#FFF3E0", R.style.AppThemeOrange));
        list.add(new ColorTheme("#FF5722", "#FBE9E7", R.style.AppThemeDeepOrange));
        list.add(new ColorTheme("#795548", "#EFEBE9", R.style.AppThemeBrown));
        list.add(new ColorTheme("#9E9E9E", "#FAFAFA", R.style.AppThemeGrey));
        list.add(new ColorTheme("#607D8B", "#ECEFF1", R.style.AppThemeBlueGrey));
        return  list;
    }

    public int getBackgroundColor(){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; every
        // value in the table is #RRGGBB hex.
        return Color.parseColor(background);
    }

    public int getPrimaryColor(){
        return Color.parseColor(primary);
    }

    public int getThemeRes() {
        return themeRes;
    }

    // Falls back to the teal theme when no theme has the given primary color.
    public static ColorTheme findByPrimary(String primary) {
        if(themes == null)
            themes = ColorTheme.defaultThemes();

        for (ColorTheme theme : themes) {
            // The match is exact and case-sensitive, so "#f44336" does not find the red entry and
            // falls through to teal. A null argument also ends in teal, because equals(null) is
            // false.
            if(theme.getPrimary().equals(primary)){
                return  theme;
            }
        }
        return new ColorTheme("#009688", "#E0F2F1", R.style.AppThemeTeal);
    }
}
