/*
 * Binds an extractor instance to a per-element conversion, with kind choosing between turning
 * ItagInfo into a stream and turning split CSV fields into a subscription item.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Function;

public final class StreamOrSubscriptionFunction implements Function {
    public final int kind;
    public final Object target;

    public StreamOrSubscriptionFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        // The target is cast only here, so it must be a YoutubeStreamExtractor for kind 0 and a
        // YoutubeSubscriptionExtractor for any other kind.
        switch (this.kind) {
            case 0:
                return YoutubeStreamExtractor.toStream((YoutubeStreamExtractor) this.target, (ItagInfo) obj);
            default:
                return YoutubeSubscriptionExtractor.toSubscriptionItem((YoutubeSubscriptionExtractor) this.target, (String[]) obj);
        }
    }
}
