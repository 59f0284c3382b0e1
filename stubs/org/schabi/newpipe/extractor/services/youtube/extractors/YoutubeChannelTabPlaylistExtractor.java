// Stand-in for the extractor library's YoutubeChannelTabPlaylistExtractor: a channel's playlists tab.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;

public final class YoutubeChannelTabPlaylistExtractor extends YoutubeChannelTabExtractor {
    public YoutubeChannelTabPlaylistExtractor(StreamingService service, ListLinkHandler linkHandler) { super(service, linkHandler); }
}
