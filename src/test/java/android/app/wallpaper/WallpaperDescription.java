package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its methods, and SDK 35's
 * android-all lacks it, so WallpaperManager cannot load under SDK 35 without this empty class.
 */
public final class WallpaperDescription {
}
