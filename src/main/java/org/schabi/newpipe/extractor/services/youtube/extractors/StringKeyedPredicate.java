/*
 * Tests JSON objects against one fixed key, with kind choosing whose matchesKey runs. Kind 0 uses
 * the channel-tab extractor and kind 1 the comments extractor; any other kind uses the stream
 * extractor.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Predicate;

import com.grack.nanojson.JsonObject;

public final class StringKeyedPredicate implements Predicate {
    public final int kind;
    public final String key;

    public StringKeyedPredicate(String key, int kind) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return YoutubeChannelTabExtractor.matchesKey(this.key, (JsonObject) obj);
            case 1:
                return YoutubeCommentsExtractor.matchesKey(this.key, (JsonObject) obj);
            default:
                return YoutubeStreamExtractor.matchesKey(this.key, (JsonObject) obj);
        }
    }
}
