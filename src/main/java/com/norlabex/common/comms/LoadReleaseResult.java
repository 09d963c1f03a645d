package com.norlabex.common.comms;

/**
 * The outcome of loading a release jar from a location.
 */
public class LoadReleaseResult {

    private final String location;
    private final boolean success;

    public LoadReleaseResult(String location, boolean success) {
        this.location = location;
        this.success = success;
    }

    public String getLocation() {
        return location;
    }

    public boolean isSuccess() {
        return success;
    }
}
