package android.app.wallpaper;

/**
 * Test-only placeholder of an SDK 36 class. Robolectric 4.18.1's ShadowWallpaperManager names it in
 * a method signature, and SDK 35's android-all lacks it, so without this class WallpaperManager
 * fails to initialise (NoClassDefFoundError) and no test can set a system wallpaper.
 */
public final class WallpaperDescription {
}
