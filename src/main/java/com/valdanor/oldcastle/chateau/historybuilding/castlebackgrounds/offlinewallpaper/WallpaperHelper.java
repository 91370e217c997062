package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.Context;
import android.content.Intent;

/**
 * How this build sets wallpapers: whether a chooser is preferred, and the package of an alternative
 * wallpaper handler for when no app takes the "set as" chooser (null: none).
 */
public class WallpaperHelper {

    static boolean chooserPreferred = false;
    static String alternativeHandler = null;

    public static boolean isChooserPreferred() {
        return chooserPreferred;
    }

    public static boolean hasAlternativeHandler() {
        return alternativeHandler != null;
    }

    /**
     * Opens the alternative handler's wallpaper picker.
     */
    public static void openAlternativeHandler(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER).setPackage(alternativeHandler));
    }
}
