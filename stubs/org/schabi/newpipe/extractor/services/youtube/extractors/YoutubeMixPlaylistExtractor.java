// Stand-in for the extractor library's YoutubeMixPlaylistExtractor: a mix's thumbnails and entries.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.localization.TimeAgoParser;
import org.schabi.newpipe.extractor.utils.ImageSuffix;

public final class YoutubeMixPlaylistExtractor {
    public static Image toThumbnailImage(String baseUrl, ImageSuffix suffix) { return new Image(baseUrl + suffix.suffix, suffix.height, suffix.width); }
    public static YoutubeStreamInfoItemExtractor toStreamExtractor(TimeAgoParser parser, JsonObject o) { return new YoutubeStreamInfoItemExtractor(o, parser); }
}
