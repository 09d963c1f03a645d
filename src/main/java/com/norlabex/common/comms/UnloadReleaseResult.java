/*
 * An immutable pair of a release name and whether unloading it succeeded; the constructor fixes
 * both, and the getters only read them.
 */
package com.norlabex.common.comms;

/**
 * The outcome of unloading a release.
 */
public class UnloadReleaseResult {

    private final String release;
    private final boolean success;

    public UnloadReleaseResult(String release, boolean success) {
        this.release = release;
        this.success = success;
    }

    public String getRelease() {
        return release;
    }

    public boolean isSuccess() {
        return success;
    }
}
