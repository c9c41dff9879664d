/*
 * Holds shared pixel sizes for decoding pictures. The outer class and its nested holder have
 * private constructors, so they only serve as constant holders.
 */
package tv.miroro.zues.widget.fresco;

/**
 * Decode sizes (in pixels) handed to FrescoThumbnailView, so pictures are decoded no larger than
 * they are shown.
 */
public final class FrescoSizes {

    /** Width of the area a photo wall divides among its pictures. */
    public static final int BASE_SIZE = 720;

    private FrescoSizes() {
    }

    public static final class FrescoDefaults {
        /** Avatars and single pictures. */
        public static final int DEFAULT_SIZE = 400;
        /** Cards and small thumbnails in lists and grids. */
        public static final int THUMB_SIZE = 200;

        private FrescoDefaults() {
        }
    }
}
