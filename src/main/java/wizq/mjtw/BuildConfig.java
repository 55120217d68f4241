package wizq.mjtw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
