package teldavel.android.wallpaper.weatherflowfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
