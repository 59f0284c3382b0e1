// Stand-in for the extractor library's Extractor: reads one JSON page of the site.
package org.schabi.newpipe.extractor;

import java.io.IOException;

import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;

import org.schabi.newpipe.extractor.downloader.Response;

public abstract class Extractor {
    protected final StreamingService service;
    protected final String url;
    protected JsonObject page;
    protected String pageUrl;

    protected Extractor(StreamingService service, String url) {
        this.service = service;
        this.url = url;
    }

    /**
     * Fetches again on every call; the library returns early once the page was fetched.
     */
    public void fetchPage() throws IOException {
        Response response = service.fetch(url);
        try {
            page = JsonParser.object().from(response.responseBody());
        } catch (JsonParserException e) {
            throw new IOException(e);
        }
        pageUrl = response.latestUrl();
    }
}
