package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's wallpaper and store settings, and the opening of store links.
 */
public class WallpaperUtils {

    /*
     * settings of this build: wallpapers allowed, the Play store
     *
     */
    static boolean wallpaperDisabled = false;
    static boolean amazonMarket = false;
    static boolean customMarket = false;
    /**
     * The custom store's base URL, to which the sublink is appended; null when none is set.
     */
    static String customMarketUrl = null;

    public static boolean isWallpaperDisabled() {
        return wallpaperDisabled;
    }

    public static boolean isAmazonMarket() {
        return amazonMarket;
    }

    public static boolean isCustomMarket() {
        return customMarket;
    }

    /**
     * The app id of a "details?id=..." sublink; "" for any other sublink.
     */
    public static String getAmazonAppId(String sublink) {
        return sublink.startsWith("details?id=") ? sublink.substring(11).split("&")[0] : "";
    }

    public static String getCustomMarketUrl(Context context, String sublink) {
        return customMarketUrl == null || customMarketUrl.isEmpty() ? customMarketUrl : customMarketUrl + sublink;
    }

    /**
     * Views the link; when no app takes it, the fallback link.
     */
    public static void openMarketLink(Context context, String link, String fallbackLink) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackLink)));
        }
    }
}
