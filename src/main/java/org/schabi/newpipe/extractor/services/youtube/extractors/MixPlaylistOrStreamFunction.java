/*
 * Binds one fixed string to a two-argument helper so that it works as a one-argument Function,
 * with kind choosing the helper.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.function.Function;

import org.schabi.newpipe.extractor.utils.ImageSuffix;

import com.grack.nanojson.JsonObject;

public final class MixPlaylistOrStreamFunction implements Function {
    public final int kind;
    public final String value;

    public MixPlaylistOrStreamFunction(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 combines the string with an ImageSuffix into a mix thumbnail image. Any other
        // kind passes it with a JsonObject to mapWithKey.
        switch (this.kind) {
            case 0:
                return YoutubeMixPlaylistExtractor.toThumbnailImage(this.value, (ImageSuffix) obj);
            default:
                return YoutubeStreamExtractor.mapWithKey(this.value, (JsonObject) obj);
        }
    }
}
