/*
 * Maps values for lockup, subscription-import and suggestion pipelines, with kind choosing the
 * helper. Kinds 0 to 5 read images, thumbnail sources or badges from lockup JSON, and kind 6
 * splits a CSV line. Kind 7 casts to JsonArray, and the default extracts a suggestion from an
 * array.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Function;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

public final class LockupExtractorFunction implements Function {
    public final int kind;

    public LockupExtractorFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return YoutubeStreamInfoItemLockupExtractor.extractContentImage((JsonObject) obj);
            case 1:
                return YoutubeStreamInfoItemLockupExtractor.extractThumbnailSources((JsonObject) obj);
            case 2:
                return YoutubeStreamInfoItemLockupExtractor.extractOverlayBadges((JsonObject) obj);
            case 3:
                return YoutubeStreamInfoItemLockupExtractor.extractBadgeText((JsonObject) obj);
            case 4:
                return YoutubeStreamInfoItemLockupExtractor.extractAvatarImage((JsonObject) obj);
            case 5:
                return YoutubeStreamInfoItemLockupExtractor.extractChannelImage((JsonObject) obj);
            case 6:
                return YoutubeSubscriptionExtractor.splitCsvLine((String) obj);
            case 7:
                // Returns the value unchanged if it is a JsonArray or null and throws
                // ClassCastException otherwise. SubscriptionOrSuggestionPredicate kind 3 is the
                // matching isInstance test.
                return JsonArray.class.cast(obj);
            default:
                return YoutubeSuggestionExtractor.extractSuggestion((JsonArray) obj);
        }
    }
}
