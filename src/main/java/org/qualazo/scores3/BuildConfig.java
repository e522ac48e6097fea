package org.qualazo.scores3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
