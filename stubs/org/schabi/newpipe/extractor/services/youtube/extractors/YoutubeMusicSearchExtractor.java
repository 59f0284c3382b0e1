// Stand-in for the extractor library's YoutubeMusicSearchExtractor: lookups on a music results page.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

public final class YoutubeMusicSearchExtractor {
    public static JsonArray extractSectionContents(JsonObject o) { return o.getArray("contents"); }
    public static String extractSectionTitle(JsonObject o) { return o.getString("title"); }
    public static JsonObject extractSectionItem(JsonObject o) { return o.getObject("item"); }
    public static boolean isSection(JsonObject o) { return o.has("contents"); }
    public static boolean hasSectionItems(JsonObject o) { return !o.getArray("contents").isEmpty(); }
}
