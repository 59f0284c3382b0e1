/*
 * Wraps two extractor calls as one Function, picked by a kind value that each constructor fixes.
 * Kind 0 commits a JSON channel-tab item through YoutubeChannelTabExtractor.commitTabItem, and
 * kind 1 builds itag data from a JSON object through YoutubeStreamExtractor.buildItagInfo. The
 * fields carry the arguments that stay the same across calls, and apply adds only the JSON
 * element.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Function;

import org.schabi.newpipe.extractor.Extractor;
import org.schabi.newpipe.extractor.MultiInfoItemsCollector;
import org.schabi.newpipe.extractor.services.youtube.ItagItem;

import com.grack.nanojson.JsonObject;

public final class ChannelOrStreamMapper implements Function {
    public final int kind;
    public final Extractor extractor;
    /**
     * Shared slot that holds a MultiInfoItemsCollector under kind 0 and an ItagItem.ItagType under
     * kind 1. apply casts it according to kind, so the contents must match the constructor that
     * set kind.
     */
    public final Object collectorOrType;
    public final Object statusOrText;
    public final String firstText;
    public final String secondText;

    public ChannelOrStreamMapper(YoutubeChannelTabExtractor youtubeChannelTabExtractor, MultiInfoItemsCollector multiInfoItemsCollector, YoutubeChannelTabExtractor.VerifiedStatus verifiedStatus, String firstText, String secondText) {
        this.kind = 0;
        this.extractor = youtubeChannelTabExtractor;
        this.collectorOrType = multiInfoItemsCollector;
        this.statusOrText = verifiedStatus;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return YoutubeChannelTabExtractor.commitTabItem((YoutubeChannelTabExtractor) this.extractor, (MultiInfoItemsCollector) this.collectorOrType, (YoutubeChannelTabExtractor.VerifiedStatus) this.statusOrText, this.firstText, this.secondText, (JsonObject) obj);
            default:
                return YoutubeStreamExtractor.buildItagInfo((YoutubeStreamExtractor) this.extractor, (ItagItem.ItagType) this.collectorOrType, this.firstText, this.secondText, (String) this.statusOrText, (JsonObject) obj);
        }
    }

    public ChannelOrStreamMapper(YoutubeStreamExtractor youtubeStreamExtractor, ItagItem.ItagType itagType, String firstText, String secondText, String thirdText) {
        this.kind = 1;
        this.extractor = youtubeStreamExtractor;
        this.collectorOrType = itagType;
        this.firstText = firstText;
        this.secondText = secondText;
        // The third text is stored in statusOrText and reaches buildItagInfo after firstText and
        // secondText, as its fifth argument.
        this.statusOrText = thirdText;
    }
}
