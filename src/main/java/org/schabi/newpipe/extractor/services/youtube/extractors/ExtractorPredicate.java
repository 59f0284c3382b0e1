/*
 * Tests elements for stream filters and Optional checks across the YouTube extractors, with kind
 * choosing one of thirty tests. Most kinds delegate to a static check on a JsonObject in the
 * channel, channel-tab, comments, lockup, music-search, playlist, stream or stream-item extractor.
 * The rest are null checks, a String type test and fixed string comparisons.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.Objects;
import java.util.function.Predicate;

import org.schabi.newpipe.extractor.InfoItemExtractor;

import com.grack.nanojson.JsonObject;

public final class ExtractorPredicate implements Predicate {
    public final int kind;

    public ExtractorPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        // Any kind outside 0 to 28 reaches the default, which checks for the exact, case-sensitive
        // string LIVE.
        switch (this.kind) {
            case 0:
                // Kinds 0, 6 and 18 are null checks. The cast only fixes the expected element type
                // and lets null through, so a null element gives false while an element of another
                // type throws ClassCastException.
                return Objects.nonNull((ItagInfo) obj);
            case 1:
                return YoutubeChannelExtractor.isChannelItem((JsonObject) obj);
            case 2:
                // Unlike the casts, isInstance never throws; it is false for null and for any
                // non-String.
                return String.class.isInstance(obj);
            case 3:
                return YoutubeChannelTabExtractor.isTabItem((JsonObject) obj);
            case 4:
                return YoutubeChannelTabExtractor.isSelectedTab((JsonObject) obj);
            case 5:
                return YoutubeChannelTabExtractor.hasTabContent((JsonObject) obj);
            case 6:
                return Objects.nonNull((JsonObject) obj);
            case 7:
                return YoutubeCommentsExtractor.isCommentItem((JsonObject) obj);
            case 8:
                return YoutubeMixOrPlaylistLockupInfoItemExtractor.isMetadataRow((JsonObject) obj);
            case 9:
                return YoutubeMixOrPlaylistLockupInfoItemExtractor.hasThumbnailOverlay((JsonObject) obj);
            case 10:
                return YoutubeMusicSearchExtractor.isSection((JsonObject) obj);
            case 11:
                return YoutubeMusicSearchExtractor.hasSectionItems((JsonObject) obj);
            case 12:
                return YoutubePlaylistExtractor.isPlaylistItem((JsonObject) obj);
            case 13:
                return YoutubePlaylistExtractor.isPlaylistHeader((JsonObject) obj);
            case 14:
                return YoutubePlaylistExtractor.hasPlaylistContents((JsonObject) obj);
            case 15:
                return YoutubePlaylistExtractor.isContinuationItem((JsonObject) obj);
            case 16:
                return YoutubeStreamExtractor.isVideoSecondaryInfo((JsonObject) obj);
            case 17:
                return YoutubeStreamExtractor.isVideoPrimaryInfo((JsonObject) obj);
            case 18:
                return Objects.nonNull((InfoItemExtractor) obj);
            case 19:
                return YoutubeStreamExtractor.hasFormatUrl((JsonObject) obj);
            case 20:
                return YoutubeStreamExtractor.isAudioTrack((JsonObject) obj);
            case 21:
                // Kind 21 takes a String rather than JSON, as do kinds 22, 24 and 28 and the
                // default.
                return YoutubeStreamExtractor.isValidString((String) obj);
            case 22:
                // Calling equals on the literal keeps kinds 22 and 28 and the default null-safe,
                // so a null badge string simply gives false.
                return "BADGE_STYLE_TYPE_MEMBERS_ONLY".equals((String) obj);
            case 23:
                return YoutubeStreamInfoItemExtractor.isBadge((JsonObject) obj);
            case 24:
                return YoutubeStreamInfoItemExtractor.isLiveStyle((String) obj);
            case 25:
                return YoutubeStreamInfoItemExtractor.hasBadgeRenderer((JsonObject) obj);
            case 26:
                return YoutubeStreamInfoItemExtractor.isOwnerBadge((JsonObject) obj);
            case 27:
                return YoutubeStreamInfoItemLockupExtractor.hasMetadataParts((JsonObject) obj);
            case 28:
                return "BADGE_MEMBERS_ONLY".equals((String) obj);
            default:
                return "LIVE".equals((String) obj);
        }
    }
}
