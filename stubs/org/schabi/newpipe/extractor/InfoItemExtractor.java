// Stand-in for the extractor library's InfoItemExtractor: reads one result entry into an InfoItem.
package org.schabi.newpipe.extractor;

public interface InfoItemExtractor {
    InfoItem extract();
}
