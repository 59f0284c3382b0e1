/*
 * Binds a TimeAgoParser to a JSON conversion. Kind 0 builds a stream extractor for a mix playlist,
 * and any other kind calls YoutubeStreamExtractor.parseRelatedItem.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Function;

import org.schabi.newpipe.extractor.localization.TimeAgoParser;

import com.grack.nanojson.JsonObject;

public final class TimeAgoParserFunction implements Function {
    public final int kind;
    public final TimeAgoParser timeAgoParser;

    public TimeAgoParserFunction(TimeAgoParser timeAgoParser, int kind) {
        this.kind = kind;
        this.timeAgoParser = timeAgoParser;
    }

    @Override
    public final Object apply(Object obj) {
        // Every element passed through one instance is handled with the same TimeAgoParser.
        switch (this.kind) {
            case 0:
                return YoutubeMixPlaylistExtractor.toStreamExtractor(this.timeAgoParser, (JsonObject) obj);
            default:
                return YoutubeStreamExtractor.parseRelatedItem(this.timeAgoParser, (JsonObject) obj);
        }
    }
}
