/*
 * Maps one value to another for stream and Optional pipelines across the YouTube extractors, with
 * a single kind number choosing which static helper runs. Most kinds take a JsonObject and forward
 * it to a helper in the comments, channel, channel-tab, music-search, playlist, stream,
 * stream-item or lockup extractor. The instance holds no other state, so one object per kind can
 * be reused anywhere.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.time.LocalDate;
import java.util.function.Function;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.services.youtube.YoutubeChannelHelper;
import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper;

public final class ExtractorDispatchFunction implements Function {
    /**
     * Set once at construction; it selects the branch in apply and never changes.
     */
    public final int kind;

    public ExtractorDispatchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // Kinds 0 to 28 are matched explicitly. Every other value, negative ones included, falls
        // to the default and runs extractPartText.
        switch (this.kind) {
            case 0:
                return YoutubeCommentsEUVMInfoItemExtractor.extractCommentData((JsonObject) obj);
            case 1:
                return YoutubeCommentsEUVMInfoItemExtractor.extractCommentText((JsonObject) obj);
            case 2:
                return YoutubeStreamInfoItemLockupExtractor.MultiChannelImageViewModel.extractChannelImage((JsonObject) obj);
            case 3:
                // Kinds 3 and 5 expect a YoutubeChannelHelper.ChannelHeader rather than JSON, so
                // passing a JsonObject throws ClassCastException.
                return YoutubeChannelExtractor.getHeaderJson((YoutubeChannelHelper.ChannelHeader) obj);
            case 4:
                return YoutubeChannelExtractor.extractChannelObject((JsonObject) obj);
            case 5:
                return YoutubeChannelExtractor.getHeaderTitle((YoutubeChannelHelper.ChannelHeader) obj);
            case 6:
                // Kind 6 is the only one that takes a JsonArray; it turns a thumbnails array into
                // images through the shared parsing helper.
                return YoutubeParsingHelper.getImagesFromThumbnailsArray((JsonArray) obj);
            case 7:
                // Returns the object itself when it is a String or null and throws
                // ClassCastException otherwise, so elements need filtering first.
                // ExtractorPredicate kind 2 performs exactly that String.class.isInstance test.
                return String.class.cast(obj);
            case 8:
                return YoutubeChannelTabExtractor.extractTabContent((JsonObject) obj);
            case 9:
                return YoutubeChannelTabExtractor.extractTabItems((JsonObject) obj);
            case 10:
                return YoutubeCommentsExtractor.extractCommentObject((JsonObject) obj);
            case 11:
                return YoutubeMusicSearchExtractor.extractSectionContents((JsonObject) obj);
            case 12:
                return YoutubeMusicSearchExtractor.extractSectionTitle((JsonObject) obj);
            case 13:
                return YoutubeMusicSearchExtractor.extractSectionItem((JsonObject) obj);
            case 14:
                return YoutubePlaylistExtractor.extractPlaylistItem((JsonObject) obj);
            case 15:
                return YoutubePlaylistExtractor.extractPlaylistContents((JsonObject) obj);
            case 16:
                return YoutubeStreamExtractor.extractFormatObject((JsonObject) obj);
            case 17:
                return YoutubeStreamExtractor.extractRendererObject((JsonObject) obj);
            case 18:
                // Kind 18 takes a LocalDate, not JSON, and hands it to mapUploadDate.
                return YoutubeStreamExtractor.mapUploadDate((LocalDate) obj);
            case 19:
                return YoutubeStreamExtractor.extractMetadataRow((JsonObject) obj);
            case 20:
                return YoutubeStreamExtractor.extractVideoDetails((JsonObject) obj);
            case 21:
                return YoutubeStreamExtractor.extractCaptionTrack((JsonObject) obj);
            case 22:
                return YoutubeStreamExtractor.extractThumbnailObject((JsonObject) obj);
            case 23:
                return YoutubeStreamExtractor.extractEngagementPanel((JsonObject) obj);
            case 24:
                return YoutubeStreamInfoItemExtractor.extractBadgeRenderer((JsonObject) obj);
            case 25:
                return YoutubeStreamInfoItemExtractor.extractBadgeStyle((JsonObject) obj);
            case 26:
                return YoutubeStreamInfoItemExtractor.extractBadgeLabel((JsonObject) obj);
            case 27:
                return YoutubeStreamInfoItemLockupExtractor.extractMetadataRows((JsonObject) obj);
            case 28:
                return YoutubeStreamInfoItemLockupExtractor.extractMetadataParts((JsonObject) obj);
            default:
                return YoutubeStreamInfoItemLockupExtractor.extractPartText((JsonObject) obj);
        }
    }
}
