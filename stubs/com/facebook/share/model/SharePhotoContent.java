// Plain stand-in for the Facebook share SDK's photo content: it holds the photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes photos as a public field here, where the Facebook SDK gives them through getPhotos.
 */
public class SharePhotoContent {
    public final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
