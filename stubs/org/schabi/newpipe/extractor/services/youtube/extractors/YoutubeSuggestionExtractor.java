// Stand-in for the extractor library's YoutubeSuggestionExtractor: reads the suggestions page, a
// JSON array of entries whose first element is the suggested text.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;

import org.schabi.newpipe.extractor.StreamingService;

public final class YoutubeSuggestionExtractor {
    private final StreamingService service;

    public YoutubeSuggestionExtractor(StreamingService service) { this.service = service; }

    /**
     * The library queries a separate suggestion service and unwraps its reply before parsing; this
     * reads a plain JSON array from the site's own /suggest path.
     */
    @SuppressWarnings("unchecked")
    public List<String> suggestionList(String query) throws IOException {
        JsonArray entries;
        try {
            entries = JsonParser.array().from(service.fetch(service.siteUrl + "/suggest?q=" + StreamingService.encode(query)).responseBody());
        } catch (JsonParserException e) {
            throw new IOException(e);
        }
        return (List<String>) entries.stream().filter(new SubscriptionOrSuggestionPredicate(3)).map(new LockupExtractorFunction(7))
                .map(new LockupExtractorFunction(8)).filter(new SubscriptionOrSuggestionPredicate(4)).collect(Collectors.toList());
    }

    public static String extractSuggestion(JsonArray entry) { return entry.getString(0); }
    public static boolean isValidSuggestion(String s) { return s != null && !s.isEmpty(); }
}
