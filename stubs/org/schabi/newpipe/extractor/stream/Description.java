// Stand-in for the extractor library's Description: a video's description text.
package org.schabi.newpipe.extractor.stream;

public final class Description {
    private final String content;

    public Description(String content) { this.content = content; }

    public String getContent() { return content; }
}
