package com.app.beautycam.service.model;

/**
 * The "version.check" reply: the newest version name of the app, e.g. "1.9.0".
 */
public class VersionUpdate {

    private String version;

    public String getVersion() {
        return version;
    }
}
