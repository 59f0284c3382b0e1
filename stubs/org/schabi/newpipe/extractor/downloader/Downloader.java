// Stand-in for the extractor library's Downloader: the app's subclass does the HTTP of every page.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException;
}
