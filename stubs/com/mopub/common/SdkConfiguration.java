// Stand-in for MoPub's SdkConfiguration.
package com.mopub.common;

public class SdkConfiguration {
    public static class Builder {
        /**
         * The ad unit id is ignored in this stub, unlike MoPub's builder, which keeps it for the
         * SDK's initialization.
         */
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
