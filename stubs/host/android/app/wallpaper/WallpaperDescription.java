// Stand-in for an SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow names; SDK 35
// lacks it, so this empty class on the test class path lets WallpaperManager run under the host.
package android.app.wallpaper;

public final class WallpaperDescription {
}
