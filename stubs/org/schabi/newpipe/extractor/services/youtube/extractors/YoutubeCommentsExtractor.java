// Stand-in for the extractor library's YoutubeCommentsExtractor: lookups on a comments page.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonObject;

public final class YoutubeCommentsExtractor {
    public static JsonObject extractCommentObject(JsonObject o) { return o.getObject("comment"); }
    public static boolean isCommentItem(JsonObject o) { return o.has("comment"); }
    public static boolean matchesKey(String key, JsonObject o) { return o.has(key); }
    public static JsonObject createFallback() { return new JsonObject(); }
}
