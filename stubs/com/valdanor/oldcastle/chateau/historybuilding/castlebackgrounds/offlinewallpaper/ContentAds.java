/*
 * Stand-in for the ad service's content ads, which are not rebuilt here: this app has ads turned
 * off (isAdsEnabled() is false), and init() loads and shows nothing.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

public class ContentAds {

    public static void init() {
    }
}
