// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final String text;

    private ShareLinkContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String title, description;
        private Uri contentUrl, imageUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Keeps one joined string for logging; unlike the SDK, no getters give back the fields
         * set.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent(title + " | " + description + " | " + contentUrl + " | " + imageUrl);
        }
    }
}
