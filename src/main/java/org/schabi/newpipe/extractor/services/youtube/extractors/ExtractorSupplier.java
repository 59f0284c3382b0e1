/*
 * Produces fallback values on demand, with kind choosing which extractor's factory runs. The
 * choices are a comment fallback, a channel header or name, a comments-extractor fallback, lockup
 * metadata or thumbnail, or playlist contents or header.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Supplier;

public final class ExtractorSupplier implements Supplier {
    public final int kind;

    public ExtractorSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Nothing is built until get is called. Kinds outside 0 to 6 fall to the default,
        // YoutubePlaylistExtractor.createHeaderFallback.
        switch (this.kind) {
            case 0:
                return YoutubeCommentsEUVMInfoItemExtractor.createFallback();
            case 1:
                return YoutubeChannelExtractor.createHeaderFallback();
            case 2:
                return YoutubeChannelExtractor.createNameFallback();
            case 3:
                return YoutubeCommentsExtractor.createFallback();
            case 4:
                return YoutubeMixOrPlaylistLockupInfoItemExtractor.createMetadataFallback();
            case 5:
                return YoutubeMixOrPlaylistLockupInfoItemExtractor.createThumbnailFallback();
            case 6:
                return YoutubePlaylistExtractor.createPlaylistFallback();
            default:
                return YoutubePlaylistExtractor.createHeaderFallback();
        }
    }
}
