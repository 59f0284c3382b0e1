// Stand-in for the extractor library's TimeAgoParser: reads the textual upload date of a page's
// entries, which the local site gives as yyyy-mm-dd.
package org.schabi.newpipe.extractor.localization;

import java.time.LocalDate;

import org.schabi.newpipe.extractor.services.youtube.extractors.ExtractorDispatchFunction;

public final class TimeAgoParser {
    public DateWrapper parse(String text) {
        return text == null || text.isEmpty() ? null : (DateWrapper) new ExtractorDispatchFunction(18).apply(LocalDate.parse(text));
    }
}
