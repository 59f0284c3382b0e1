// Stand-in for the extractor library's Stream: one playable URL in one format.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public abstract class Stream {
    private final String content;
    private final MediaFormat format;

    protected Stream(String content, MediaFormat format) {
        this.content = content;
        this.format = format;
    }

    public String getContent() { return content; }
    public MediaFormat getFormat() { return format; }
}
