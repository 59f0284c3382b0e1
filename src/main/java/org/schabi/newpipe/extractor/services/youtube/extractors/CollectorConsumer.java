/*
 * Sends each element a Consumer receives to one of four sinks chosen by kind. It can commit to a
 * StreamInfoItemsCollector, set an ItagItem's audio locale, commit to a MultiInfoItemsCollector,
 * or add a Stream to a list through YoutubeStreamExtractor.addStreamTo.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;

import org.schabi.newpipe.extractor.InfoItemExtractor;
import org.schabi.newpipe.extractor.MultiInfoItemsCollector;
import org.schabi.newpipe.extractor.services.youtube.ItagItem;
import org.schabi.newpipe.extractor.stream.Stream;
import org.schabi.newpipe.extractor.stream.StreamInfoItemsCollector;

public final class CollectorConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public CollectorConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // The target is cast only here, so a kind paired with the wrong target throws
        // ClassCastException on the first element rather than at construction. Any kind other than
        // 0 to 2 takes the list branch.
        switch (this.kind) {
            case 0:
                ((StreamInfoItemsCollector) this.target).commit((YoutubeStreamInfoItemExtractor) obj);
                return;
            case 1:
                ((ItagItem) this.target).setAudioLocale((Locale) obj);
                return;
            case 2:
                ((MultiInfoItemsCollector) this.target).commit((InfoItemExtractor) obj);
                return;
            default:
                YoutubeStreamExtractor.addStreamTo((ArrayList) this.target, (Stream) obj);
                return;
        }
    }
}
