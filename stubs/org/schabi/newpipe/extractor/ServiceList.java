// Stand-in for the extractor library's ServiceList: the one video site that the app reads.
package org.schabi.newpipe.extractor;

public final class ServiceList {
    public static final StreamingService YouTube = new StreamingService("https://www.youtube.com", "youtube.url");
}
