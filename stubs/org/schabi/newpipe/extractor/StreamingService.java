// Stand-in for the extractor library's StreamingService: builds the extractors and fetches the
// site's pages through NewPipe's downloader, from the base URL in the system property named by
// baseUrlProperty (default: the site's own address).
package org.schabi.newpipe.extractor;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSuggestionExtractor;

public class StreamingService {
    public final String siteUrl;
    private final String baseUrlProperty;

    public StreamingService(String siteUrl, String baseUrlProperty) {
        this.siteUrl = siteUrl;
        this.baseUrlProperty = baseUrlProperty;
    }

    public YoutubeSearchExtractor getSearchExtractor(String query) {
        return new YoutubeSearchExtractor(this, siteUrl + "/results?search_query=" + encode(query));
    }

    public YoutubeSuggestionExtractor getSuggestionExtractor() { return new YoutubeSuggestionExtractor(this); }

    public YoutubeStreamExtractor getStreamExtractor(String url) { return new YoutubeStreamExtractor(this, url); }

    public static String encode(String text) { return URLEncoder.encode(text, StandardCharsets.UTF_8); }

    /** Fetches a site URL from the base URL; an HTTP error status throws. */
    public Response fetch(String url) throws IOException {
        String base = System.getProperty(baseUrlProperty, siteUrl);
        String lang = NewPipe.getPreferredLocalization().getLocalizationCode();
        Request request = new Request("GET", url.replace(siteUrl, base), Map.of("Accept-Language", List.of(lang)), null);
        Response response = NewPipe.getDownloader().execute(request);
        if (response.responseCode() >= 400) throw new IOException("HTTP " + response.responseCode() + " for " + request.url());
        return response;
    }
}
