// Stand-in for the extractor library's StreamInfoItem: a video entry of a result list.
package org.schabi.newpipe.extractor.stream;

import java.util.List;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.localization.DateWrapper;

public final class StreamInfoItem extends InfoItem {
    private final String uploaderName;
    private final long duration;
    private final long viewCount;
    private final DateWrapper uploadDate;

    /**
     * The library's item is built from service id, URL, name and stream type and filled in by
     * setters; here every field is final and set at construction.
     */
    public StreamInfoItem(String url, String name, List<Image> thumbnails, String uploaderName, long duration, long viewCount, DateWrapper uploadDate) {
        super(url, name, thumbnails);
        this.uploaderName = uploaderName;
        this.duration = duration;
        this.viewCount = viewCount;
        this.uploadDate = uploadDate;
    }

    public String getUploaderName() { return uploaderName; }
    public long getDuration() { return duration; }
    public long getViewCount() { return viewCount; }
    public DateWrapper getUploadDate() { return uploadDate; }
}
