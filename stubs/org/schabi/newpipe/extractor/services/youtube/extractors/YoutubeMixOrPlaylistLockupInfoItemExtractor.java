// Stand-in for the extractor library's YoutubeMixOrPlaylistLockupInfoItemExtractor: lookups on a
// mix or playlist entry.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

public final class YoutubeMixOrPlaylistLockupInfoItemExtractor {
    public static boolean isMetadataRow(JsonObject o) { return o.has("metadataParts"); }
    public static boolean hasThumbnailOverlay(JsonObject o) { return o.has("thumbnailOverlay"); }
    public static JsonObject createMetadataFallback() { return new JsonObject(); }
    public static JsonArray createThumbnailFallback() { return new JsonArray(); }
}
