// Stand-in for the extractor library's YoutubeStreamInfoItemLockupExtractor: lookups on a video
// entry's lockup parts.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

public final class YoutubeStreamInfoItemLockupExtractor {
    public static final class MultiChannelImageViewModel {
        public static JsonObject extractChannelImage(JsonObject o) { return o.getObject("image"); }
    }

    public static JsonArray extractMetadataRows(JsonObject o) { return o.getArray("metadataRows"); }
    public static JsonArray extractMetadataParts(JsonObject o) { return o.getArray("metadataParts"); }
    public static String extractPartText(JsonObject o) { return o.getString("text"); }
    public static boolean hasMetadataParts(JsonObject o) { return o.has("metadataParts"); }
    public static JsonObject extractContentImage(JsonObject o) { return o.getObject("contentImage"); }
    public static JsonArray extractThumbnailSources(JsonObject o) { return o.getArray("sources"); }
    public static JsonArray extractOverlayBadges(JsonObject o) { return o.getArray("overlayBadges"); }
    public static String extractBadgeText(JsonObject o) { return o.getString("text"); }
    public static JsonObject extractAvatarImage(JsonObject o) { return o.getObject("avatar"); }
    public static JsonObject extractChannelImage(JsonObject o) { return o.getObject("channelImage"); }
    public static boolean isThumbnailOverlay(JsonObject o) { return o.has("thumbnailOverlay"); }
}
