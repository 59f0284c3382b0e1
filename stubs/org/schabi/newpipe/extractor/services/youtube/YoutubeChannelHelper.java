// Stand-in for the extractor library's YoutubeChannelHelper: here only a channel page's header.
package org.schabi.newpipe.extractor.services.youtube;

import com.grack.nanojson.JsonObject;

public final class YoutubeChannelHelper {
    public static final class ChannelHeader {
        public final JsonObject json;

        public ChannelHeader(JsonObject json) { this.json = json; }
    }
}
