// Stand-in for the extractor library's StreamInfoItemsCollector: gathers video entries.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MultiInfoItemsCollector;

public final class StreamInfoItemsCollector extends MultiInfoItemsCollector {
}
