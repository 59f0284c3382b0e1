// Stand-in for the extractor library's ItagItem: what a format entry of a watch page says of its
// stream.
package org.schabi.newpipe.extractor.services.youtube;

import java.util.Locale;

import org.schabi.newpipe.extractor.MediaFormat;

public final class ItagItem {
    public enum ItagType { AUDIO }

    public final ItagType itagType;
    public final MediaFormat mediaFormat;
    public final int bitrate;
    public final int averageBitrate;
    private Locale audioLocale;

    public ItagItem(ItagType itagType, MediaFormat mediaFormat, int bitrate, int averageBitrate) {
        this.itagType = itagType;
        this.mediaFormat = mediaFormat;
        this.bitrate = bitrate;
        this.averageBitrate = averageBitrate;
    }

    public void setAudioLocale(Locale audioLocale) { this.audioLocale = audioLocale; }
}
