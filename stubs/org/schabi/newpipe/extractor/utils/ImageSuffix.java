// Stand-in for the extractor library's ImageSuffix: a thumbnail size and the URL ending for it.
package org.schabi.newpipe.extractor.utils;

public final class ImageSuffix {
    public final String suffix;
    public final int height;
    public final int width;

    public ImageSuffix(String suffix, int height, int width) {
        this.suffix = suffix;
        this.height = height;
        this.width = width;
    }
}
