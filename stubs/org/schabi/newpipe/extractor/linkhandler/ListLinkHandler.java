// Stand-in for the extractor library's ListLinkHandler: the URL of a list page.
package org.schabi.newpipe.extractor.linkhandler;

public class ListLinkHandler {
    private final String url;

    public ListLinkHandler(String url) { this.url = url; }

    public String getUrl() { return url; }
}
