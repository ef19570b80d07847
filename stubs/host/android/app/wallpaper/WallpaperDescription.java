/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's wallpaper shadow names in its method
 * signatures and that android-all 15 lacks; without it WallpaperManager can't load under the host.
 * Nothing calls it.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the Android 16 class, which has members.
 */
public final class WallpaperDescription {
}
