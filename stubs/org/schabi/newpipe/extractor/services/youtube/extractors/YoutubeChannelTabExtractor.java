// Stand-in for the extractor library's YoutubeChannelTabExtractor: a channel tab page and the
// lookups on its parts.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.Optional;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.MultiInfoItemsCollector;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabExtractor;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.localization.TimeAgoParser;

public class YoutubeChannelTabExtractor extends ChannelTabExtractor {
    public enum VerifiedStatus { VERIFIED, UNVERIFIED }

    public YoutubeChannelTabExtractor(StreamingService service, ListLinkHandler linkHandler) { super(service, linkHandler); }

    /** Commits a tab's video entry, its uploader defaulting to the channel's name. */
    public static InfoItem commitTabItem(YoutubeChannelTabExtractor extractor, MultiInfoItemsCollector collector, VerifiedStatus status, String channelName, String channelUrl, JsonObject item) {
        JsonObject entry = new JsonObject(item);
        entry.putIfAbsent("uploader", channelName);
        return collector.commit(new YoutubeStreamInfoItemExtractor(entry, new TimeAgoParser()));
    }

    public static JsonObject extractTabContent(JsonObject o) { return o.getObject("content"); }
    public static JsonArray extractTabItems(JsonObject o) { return o.getArray("items"); }
    public static boolean isTabItem(JsonObject o) { return o.has("tab"); }
    public static boolean isSelectedTab(JsonObject o) { return o.getBoolean("selected"); }
    public static boolean hasTabContent(JsonObject o) { return o.has("content"); }
    public static boolean matchesKey(String key, JsonObject o) { return o.has(key); }
    public static Optional<?> mergeOptionals(Optional<?> first, Optional<?> second) { return first.isPresent() ? first : second; }
}
