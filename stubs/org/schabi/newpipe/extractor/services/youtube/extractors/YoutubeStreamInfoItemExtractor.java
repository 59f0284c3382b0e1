// Stand-in for the extractor library's YoutubeStreamInfoItemExtractor: reads one video entry
// {"id","title","uploader","duration","views","uploadDate","thumbnails"} of a result list, and
// holds the lookups on its badges.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.List;

import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItemExtractor;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.localization.TimeAgoParser;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class YoutubeStreamInfoItemExtractor implements InfoItemExtractor {
    private final JsonObject json;
    private final TimeAgoParser timeAgoParser;

    public YoutubeStreamInfoItemExtractor(JsonObject json, TimeAgoParser timeAgoParser) {
        this.json = json;
        this.timeAgoParser = timeAgoParser;
    }

    /**
     * The library's item extractor offers getters that a collector reads; this stub assembles the
     * whole item itself.
     */
    @SuppressWarnings("unchecked")
    @Override
    public StreamInfoItem extract() {
        return new StreamInfoItem(ServiceList.YouTube.siteUrl + "/watch?v=" + json.getString("id"), json.getString("title"),
                (List<Image>) new ExtractorDispatchFunction(6).apply(json.getArray("thumbnails")), json.getString("uploader"),
                json.getLong("duration"), json.getLong("views"), timeAgoParser.parse(json.getString("uploadDate")));
    }

    public static JsonObject extractBadgeRenderer(JsonObject o) { return o.getObject("badgeRenderer"); }
    public static String extractBadgeStyle(JsonObject o) { return o.getString("style"); }
    public static String extractBadgeLabel(JsonObject o) { return o.getString("label"); }
    public static boolean isBadge(JsonObject o) { return o.has("badge"); }
    public static boolean hasBadgeRenderer(JsonObject o) { return o.has("badgeRenderer"); }
    public static boolean isOwnerBadge(JsonObject o) { return o.has("ownerBadge"); }
    public static boolean isLiveStyle(String style) { return "BADGE_STYLE_TYPE_LIVE_NOW".equals(style); }
}
