// Stand-in for the extractor library's DateWrapper: a parsed upload date.
package org.schabi.newpipe.extractor.localization;

import java.time.OffsetDateTime;

public final class DateWrapper {
    private final OffsetDateTime offsetDateTime;

    public DateWrapper(OffsetDateTime offsetDateTime) { this.offsetDateTime = offsetDateTime; }

    public OffsetDateTime offsetDateTime() { return offsetDateTime; }
}
