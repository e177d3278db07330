/*
 * Host stand-in: Robolectric's ShadowWallpaperManager names this class, which the SDK 35 jar lacks,
 * so without it the first WallpaperManager call fails under Robolectric. Nothing uses it.
 */
package android.app.wallpaper;

/**
 * Keep this class empty; only the name has to resolve.
 */
public class WallpaperDescription {
}
