// Stand-in for the extractor library's YoutubeSearchExtractor: reads a results page
// {"items":[video entries]}.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.Extractor;
import org.schabi.newpipe.extractor.MultiInfoItemsCollector;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.localization.TimeAgoParser;

public final class YoutubeSearchExtractor extends Extractor {
    public YoutubeSearchExtractor(StreamingService service, String url) { super(service, url); }

    /**
     * Unlike the library, which returns an InfoItemsPage and throws extraction errors, this
     * returns the collector itself.
     */
    @SuppressWarnings("unchecked")
    public MultiInfoItemsCollector getInitialPage() {
        MultiInfoItemsCollector collector = new MultiInfoItemsCollector();
        TimeAgoParser parser = new TimeAgoParser();
        page.getArray("items").stream().filter(JsonObject.class::isInstance)
                .map(o -> new YoutubeStreamInfoItemExtractor((JsonObject) o, parser)).forEach(new CollectorConsumer(collector, 2));
        return collector;
    }
}
