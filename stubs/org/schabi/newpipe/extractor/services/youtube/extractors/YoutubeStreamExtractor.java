// Stand-in for the extractor library's YoutubeStreamExtractor: reads a watch page, a JSON object
// {"id","title","uploader","duration","description","thumbnails","audio":[{"url","format",
// "bitrate","averageBitrate"}],"related":[video objects]}, and holds the lookups on its parts.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.Extractor;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.localization.DateWrapper;
import org.schabi.newpipe.extractor.localization.TimeAgoParser;
import org.schabi.newpipe.extractor.services.youtube.ItagItem;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.Description;
import org.schabi.newpipe.extractor.stream.Stream;
import org.schabi.newpipe.extractor.stream.StreamInfoItemsCollector;

public class YoutubeStreamExtractor extends Extractor {
    public YoutubeStreamExtractor(StreamingService service, String url) { super(service, url); }

    public String getName() { return page.getString("title"); }
    public String getUploaderName() { return page.getString("uploader"); }
    public long getLength() { return page.getLong("duration"); }
    /**
     * The library's Description also records the format of its text; this one holds only the text,
     * which is empty when the page has no description.
     */
    public Description getDescription() { return new Description(page.getString("description", "")); }

    @SuppressWarnings("unchecked")
    public List<Image> getThumbnails() { return (List<Image>) new ExtractorDispatchFunction(6).apply(page.getArray("thumbnails")); }

    /**
     * The library takes audio URLs from the player's format data and deciphers signed ones; here
     * toStream only resolves each URL against the page URL.
     */
    @SuppressWarnings("unchecked")
    public List<AudioStream> getAudioStreams() {
        ArrayList<AudioStream> streams = new ArrayList<>();
        page.getArray("audio").stream().filter(JsonObject.class::isInstance)
                .map(new ChannelOrStreamMapper(this, ItagItem.ItagType.AUDIO, "format", "bitrate", "averageBitrate"))
                .filter(new ExtractorPredicate(0)).map(new StreamOrSubscriptionFunction(this, 0))
                .forEach(new CollectorConsumer(streams, 3));
        return streams;
    }

    @SuppressWarnings("unchecked")
    public StreamInfoItemsCollector getRelatedItems() {
        StreamInfoItemsCollector collector = new StreamInfoItemsCollector();
        page.getArray("related").stream().filter(JsonObject.class::isInstance)
                .map(new TimeAgoParserFunction(new TimeAgoParser(), 1)).filter(new ExtractorPredicate(18))
                .forEach(new CollectorConsumer(collector, 0));
        return collector;
    }

    /** A format entry with a URL as an ItagInfo, its format and bitrates read under the given keys; null without a URL. */
    public static ItagInfo buildItagInfo(YoutubeStreamExtractor extractor, ItagItem.ItagType type, String formatKey, String bitrateKey, String averageBitrateKey, JsonObject format) {
        if (!hasFormatUrl(format)) return null;
        String name = format.getString(formatKey);
        ItagItem item = new ItagItem(type, name == null ? null : new MediaFormat(name), format.getInt(bitrateKey), format.getInt(averageBitrateKey));
        return new ItagInfo(format.getString("url"), item);
    }

    /** The ItagInfo as an AudioStream, its URL resolved against the page's URL. */
    public static Stream toStream(YoutubeStreamExtractor extractor, ItagInfo info) {
        ItagItem item = info.itagItem;
        return new AudioStream(URI.create(extractor.pageUrl).resolve(info.content).toString(), item.mediaFormat, item.bitrate, item.averageBitrate);
    }

    /** Adds the stream unless the list holds one with the same URL. */
    public static void addStreamTo(ArrayList<Stream> streams, Stream stream) {
        if (streams.stream().noneMatch(s -> s.getContent().equals(stream.getContent()))) streams.add(stream);
    }

    /** A related entry with an id as an item extractor; null without one. */
    public static YoutubeStreamInfoItemExtractor parseRelatedItem(TimeAgoParser parser, JsonObject related) {
        return isValidString(related.getString("id")) ? new YoutubeStreamInfoItemExtractor(related, parser) : null;
    }

    public static DateWrapper mapUploadDate(LocalDate date) { return new DateWrapper(date.atStartOfDay().atOffset(ZoneOffset.UTC)); }
    public static boolean isValidString(String s) { return s != null && !s.isEmpty(); }
    public static boolean hasFormatUrl(JsonObject o) { return isValidString(o.getString("url")); }
    public static boolean isAudioTrack(JsonObject o) { return o.has("audioTrack"); }
    public static boolean isVideoPrimaryInfo(JsonObject o) { return o.has("videoPrimaryInfo"); }
    public static boolean isVideoSecondaryInfo(JsonObject o) { return o.has("videoSecondaryInfo"); }
    public static boolean matchesKey(String key, JsonObject o) { return o.has(key); }
    public static Object mapWithKey(String key, JsonObject o) { return o.get(key); }
    public static JsonObject extractFormatObject(JsonObject o) { return o.getObject("format"); }
    public static JsonObject extractRendererObject(JsonObject o) { return o.getObject("renderer"); }
    public static JsonObject extractMetadataRow(JsonObject o) { return o.getObject("metadataRow"); }
    public static JsonObject extractVideoDetails(JsonObject o) { return o.getObject("videoDetails"); }
    public static JsonObject extractCaptionTrack(JsonObject o) { return o.getObject("captionTrack"); }
    public static JsonObject extractThumbnailObject(JsonObject o) { return o.getObject("thumbnail"); }
    public static JsonObject extractEngagementPanel(JsonObject o) { return o.getObject("engagementPanel"); }
}
