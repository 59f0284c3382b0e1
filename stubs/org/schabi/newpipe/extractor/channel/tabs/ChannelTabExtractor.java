// Stand-in for the extractor library's ChannelTabExtractor: reads one tab page of a channel.
package org.schabi.newpipe.extractor.channel.tabs;

import org.schabi.newpipe.extractor.Extractor;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;

public abstract class ChannelTabExtractor extends Extractor {
    protected ChannelTabExtractor(StreamingService service, ListLinkHandler linkHandler) {
        super(service, linkHandler.getUrl());
    }
}
