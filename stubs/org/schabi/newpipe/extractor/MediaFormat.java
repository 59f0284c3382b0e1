// Stand-in for the extractor library's MediaFormat: the named container of a stream.
package org.schabi.newpipe.extractor;

public final class MediaFormat {
    private final String name;

    public MediaFormat(String name) { this.name = name; }

    public String getName() { return name; }
}
