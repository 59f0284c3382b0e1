// Stand-in for the extractor library's YoutubeChannelExtractor: lookups on a channel page.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.services.youtube.YoutubeChannelHelper;

public final class YoutubeChannelExtractor {
    public static JsonObject getHeaderJson(YoutubeChannelHelper.ChannelHeader header) { return header.json; }
    public static String getHeaderTitle(YoutubeChannelHelper.ChannelHeader header) { return header.json.getString("title"); }
    public static JsonObject extractChannelObject(JsonObject o) { return o.getObject("channel"); }
    public static boolean isChannelItem(JsonObject o) { return o.has("channel"); }
    public static JsonObject createHeaderFallback() { return new JsonObject(); }
    public static String createNameFallback() { return ""; }
}
