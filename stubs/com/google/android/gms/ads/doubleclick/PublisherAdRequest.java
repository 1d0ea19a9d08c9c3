// Stand-in for Google Mobile Ads' PublisherAdRequest (Ad Manager). These stand-ins never fill, so
// the extras added to a request change nothing.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public class PublisherAdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
