package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's theme choice.
 */
public class ThemeUtils {

    /**
     * The index of the chosen theme in the default preferences; 0, the app's own theme, when none
     * was chosen.
     */
    public static int getThemeIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_index", 0);
    }
}
