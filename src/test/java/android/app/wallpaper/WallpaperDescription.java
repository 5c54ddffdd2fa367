package android.app.wallpaper;

/**
 * Test-only stand-in for a platform class newer than the SDK the tests run on (35): Robolectric's
 * ShadowWallpaperManager names it in its method signatures, so without it WallpaperManager cannot
 * be loaded at all under Robolectric. Nothing on SDK 35 creates or reads one.
 */
public final class WallpaperDescription {
}
