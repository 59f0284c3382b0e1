/*
 * Filters elements for lockup, subscription-import and suggestion pipelines, with kind choosing
 * the test. The tests are a thumbnail-overlay check on JSON, a validity check on split CSV rows, a
 * null check on subscription items, a JsonArray type test, or, for any other kind, a
 * suggestion-string check.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.Objects;
import java.util.function.Predicate;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.subscription.SubscriptionItem;

public final class SubscriptionOrSuggestionPredicate implements Predicate {
    public final int kind;

    public SubscriptionOrSuggestionPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return YoutubeStreamInfoItemLockupExtractor.isThumbnailOverlay((JsonObject) obj);
            case 1:
                return YoutubeSubscriptionExtractor.isValidRow((String[]) obj);
            case 2:
                return Objects.nonNull((SubscriptionItem) obj);
            case 3:
                // isInstance is false for null and never throws, so it can guard the cast in
                // LockupExtractorFunction kind 7.
                return JsonArray.class.isInstance(obj);
            default:
                return YoutubeSuggestionExtractor.isValidSuggestion((String) obj);
        }
    }
}
