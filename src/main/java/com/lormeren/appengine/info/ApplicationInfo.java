package com.lormeren.appengine.info;

/**
 * The application's identifier towards the maker's services, from the AppEngine configuration.
 * Empty until AppEngine has started.
 */
public class ApplicationInfo {
    private static ApplicationInfo instance = new ApplicationInfo("");
    private final String appIdentifier;

    private ApplicationInfo(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public static ApplicationInfo getInstance() {
        return instance;
    }

    public static void initialize(String appIdentifier) {
        instance = new ApplicationInfo(appIdentifier);
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }
}
