// Stand-in for the extractor library's Response: what the Downloader got back for a Request.
package org.schabi.newpipe.extractor.downloader;

import java.util.List;
import java.util.Map;

public final class Response {
    private final int responseCode;
    private final String responseBody;
    private final String latestUrl;

    public Response(int responseCode, String responseMessage, Map<String, List<String>> responseHeaders, String responseBody, String latestUrl) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.latestUrl = latestUrl;
    }

    public int responseCode() { return responseCode; }
    public String responseBody() { return responseBody; }
    public String latestUrl() { return latestUrl; }
}
