// Stand-in for the extractor library's MultiInfoItemsCollector: gathers the items of a page.
package org.schabi.newpipe.extractor;

import java.util.ArrayList;
import java.util.List;

public class MultiInfoItemsCollector {
    private final List<InfoItem> items = new ArrayList<>();

    public InfoItem commit(InfoItemExtractor extractor) {
        InfoItem item = extractor.extract();
        items.add(item);
        return item;
    }

    public List<InfoItem> getItems() { return items; }
}
