// Stand-in for the extractor library's ItagInfo: a stream URL with its ItagItem.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.services.youtube.ItagItem;

public final class ItagInfo {
    public final String content;
    public final ItagItem itagItem;

    public ItagInfo(String content, ItagItem itagItem) {
        this.content = content;
        this.itagItem = itagItem;
    }
}
