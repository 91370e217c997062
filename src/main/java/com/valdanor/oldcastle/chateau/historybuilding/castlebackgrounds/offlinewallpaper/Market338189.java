/*
 * Opens the store link named by the Market338189_sublink string in whichever market WallpaperUtils
 * reports. The Amazon branch extracts an app id and passes an amzn scheme link with a web
 * fallback, showing a short toast when no id comes back. A custom market's URL serves as both
 * primary and fallback, and a null or empty URL does nothing.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market338189 {

    public void runIntent(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        String marketLink = resources.getString(R.string.Market338189_sublink);

        if (WallpaperUtils.isAmazonMarket()) {
            String id = WallpaperUtils.getAmazonAppId(marketLink);

            if (id.length() > 0) {
                String amazonLink = "amzn://apps/" + id;
                String genericLink = "http://www.amazon.com/gp/mas/dl/" + id;

                WallpaperUtils.openMarketLink(context, amazonLink, genericLink);
            } else {
                Toast.makeText(
                        context,
                        R.string.unable_to_open_market_link,
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else if (WallpaperUtils.isCustomMarket()) {
            String url = WallpaperUtils.getCustomMarketUrl(context, marketLink);

            if (url != null && !url.equals("")) {
                WallpaperUtils.openMarketLink(context, url, url);
            }
        } else {
            // The market scheme link goes first, and the web fallback prefix is chosen by how the
            // link starts. "details?" and "developer?" use the http apps path, "dev?" uses the
            // https apps path, and anything else uses the store root.
            WallpaperUtils.openMarketLink(
                    context,
                    "market://" + marketLink,
                    (marketLink.startsWith("details?") || marketLink.startsWith("developer?") ? "http://play.google.com/store/apps/" : (marketLink.startsWith("dev?") ? "https://play.google.com/store/apps/" : "http://play.google.com/store/")) + marketLink
            );
        }
    }
}
