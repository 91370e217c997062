// Robolectric 4.18.1 at SDK 35 names this API-36 class in its WallpaperManager shadow; this empty one lets it load.
package android.app.wallpaper;

public class WallpaperDescription {
}
