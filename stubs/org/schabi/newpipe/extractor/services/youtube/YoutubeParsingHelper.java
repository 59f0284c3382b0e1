// Stand-in for the extractor library's YoutubeParsingHelper: reads thumbnails of a page.
package org.schabi.newpipe.extractor.services.youtube;

import java.util.List;
import java.util.stream.Collectors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.Image;

public final class YoutubeParsingHelper {
    /** Each {"url","width","height"} entry as an Image; other entries are skipped. */
    public static List<Image> getImagesFromThumbnailsArray(JsonArray thumbnails) {
        return thumbnails.stream().filter(JsonObject.class::isInstance).map(JsonObject.class::cast)
                .map(t -> new Image(t.getString("url"), t.getInt("height"), t.getInt("width")))
                .collect(Collectors.toList());
    }
}
