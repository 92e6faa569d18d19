package org.telegram.ui.ActionBar;

import java.util.HashMap;

/**
 * Stand-in for the messenger client's themes (the host program is not rebuilt here; see README):
 * each theme has one colour, which getColor gives for every key.
 */
public class Theme {

    public static class ThemeInfo {
        public final String name;
        public final int color;

        public ThemeInfo(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    public static final HashMap<String, ThemeInfo> themesDict = new HashMap<>();
    private static ThemeInfo currentTheme;

    static {
        themesDict.put("Blue", new ThemeInfo("Blue", 0xff5b9bd5));
        currentTheme = themesDict.get("Blue");
    }

    public static void applyTheme(ThemeInfo themeInfo) {
        currentTheme = themeInfo;
    }

    public static int getColor(String key) {
        return currentTheme.color;
    }
}
