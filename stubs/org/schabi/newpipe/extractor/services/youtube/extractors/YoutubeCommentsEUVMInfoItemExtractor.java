// Stand-in for the extractor library's YoutubeCommentsEUVMInfoItemExtractor: lookups on a comment.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonObject;

public final class YoutubeCommentsEUVMInfoItemExtractor {
    public static JsonObject extractCommentData(JsonObject o) { return o.getObject("commentData"); }
    public static String extractCommentText(JsonObject o) { return o.getString("text"); }
    public static JsonObject createFallback() { return new JsonObject(); }
}
