// Stand-in for the extractor library's YoutubeSubscriptionExtractor: reads rows
// "channelId,url,title" of a subscriptions export.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.subscription.SubscriptionItem;

public final class YoutubeSubscriptionExtractor {
    private final StreamingService service;

    public YoutubeSubscriptionExtractor(StreamingService service) { this.service = service; }

    public static String[] splitCsvLine(String line) { return line.split(","); }
    public static boolean isValidRow(String[] row) { return row.length >= 3 && !row[0].isEmpty(); }

    public static SubscriptionItem toSubscriptionItem(YoutubeSubscriptionExtractor extractor, String[] row) {
        return new SubscriptionItem(extractor.service.siteUrl + "/channel/" + row[0], row[2]);
    }
}
