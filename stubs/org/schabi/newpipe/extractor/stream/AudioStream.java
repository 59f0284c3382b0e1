// Stand-in for the extractor library's AudioStream: a Stream with its bitrates.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public final class AudioStream extends Stream {
    private final int bitrate;
    private final int averageBitrate;

    /**
     * The library builds AudioStream only through its Builder.
     */
    public AudioStream(String content, MediaFormat format, int bitrate, int averageBitrate) {
        super(content, format);
        this.bitrate = bitrate;
        this.averageBitrate = averageBitrate;
    }

    public int getBitrate() { return bitrate; }
    public int getAverageBitrate() { return averageBitrate; }
}
