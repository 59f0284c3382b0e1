// Stand-in for the extractor library's Image: one thumbnail.
package org.schabi.newpipe.extractor;

public final class Image {
    private final String url;
    private final int height;
    private final int width;

    /**
     * Takes no estimated resolution level, unlike the extractor library's Image.
     */
    public Image(String url, int height, int width) {
        this.url = url;
        this.height = height;
        this.width = width;
    }

    public String getUrl() { return url; }
    public int getHeight() { return height; }
    public int getWidth() { return width; }
}
