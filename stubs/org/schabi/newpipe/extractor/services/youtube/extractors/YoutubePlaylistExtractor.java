// Stand-in for the extractor library's YoutubePlaylistExtractor: lookups on a playlist page.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

public final class YoutubePlaylistExtractor {
    public static JsonObject extractPlaylistItem(JsonObject o) { return o.getObject("video"); }
    public static JsonArray extractPlaylistContents(JsonObject o) { return o.getArray("contents"); }
    public static boolean isPlaylistItem(JsonObject o) { return o.has("video"); }
    public static boolean isPlaylistHeader(JsonObject o) { return o.has("header"); }
    public static boolean hasPlaylistContents(JsonObject o) { return o.has("contents"); }
    public static boolean isContinuationItem(JsonObject o) { return o.has("continuation"); }
    public static JsonObject createPlaylistFallback() { return new JsonObject(); }
    public static JsonObject createHeaderFallback() { return new JsonObject(); }
}
