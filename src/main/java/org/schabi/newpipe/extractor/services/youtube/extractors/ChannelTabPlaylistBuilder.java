/*
 * Supplies a channel-tab extractor builder that yields a YoutubeChannelTabPlaylistExtractor for a
 * given service and link handler.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.Serializable;

import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabExtractor;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.linkhandler.ReadyChannelTabListLinkHandler;

public final class ChannelTabPlaylistBuilder implements ReadyChannelTabListLinkHandler.ChannelTabExtractorBuilder, Serializable {
    @Override
    public final ChannelTabExtractor build(StreamingService streamingService, ListLinkHandler listLinkHandler) {
        return new YoutubeChannelTabPlaylistExtractor(streamingService, listLinkHandler);
    }
}
