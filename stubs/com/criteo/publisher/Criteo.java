// Stand-in for the Criteo publisher SDK's entry point.
package com.criteo.publisher;

import android.app.Application;

import com.criteo.publisher.model.AdUnit;

import java.util.List;

public class Criteo {
    public static class Builder {
        public Builder(Application application, String criteoPublisherId) {
        }

        public Builder adUnits(List<AdUnit> adUnits) {
            return this;
        }

        /**
         * Contacts nothing and never throws, unlike the SDK.
         */
        public Criteo init() throws CriteoInitException {
            return new Criteo();
        }
    }
}
