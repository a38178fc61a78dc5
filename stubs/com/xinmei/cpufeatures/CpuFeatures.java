package com.xinmei.cpufeatures;

/**
 * Stand-in for the native CPU feature probe of the engine library, which can't be had here. The
 * engine that replaces the native one (com.nordara.inputmethod.Session) is plain Java and runs
 * on every CPU, so the features it needs are always there.
 */
public final class CpuFeatures {
    public static final boolean supported = true;

    private CpuFeatures() {
    }
}
