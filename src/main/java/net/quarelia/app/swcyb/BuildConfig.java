package net.quarelia.app.swcyb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
