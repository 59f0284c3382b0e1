// Stand-in for the extractor library's ReadyChannelTabListLinkHandler: here only the builder type
// of a channel tab's extractor.
package org.schabi.newpipe.extractor.linkhandler;

import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabExtractor;

public final class ReadyChannelTabListLinkHandler {
    public interface ChannelTabExtractorBuilder {
        ChannelTabExtractor build(StreamingService service, ListLinkHandler linkHandler);
    }
}
