package com.lormeren.appengine.plugins;

/**
 * A plugin's version number, such as "1.4.15".
 */
public class Version {
    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
