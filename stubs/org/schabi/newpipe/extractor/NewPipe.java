// Stand-in for the extractor library's NewPipe: keeps the downloader and localization that
// every extractor uses.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.localization.Localization;

public final class NewPipe {
    private static Downloader downloader;
    private static Localization localization;

    public static void init(Downloader d, Localization l) {
        downloader = d;
        localization = l;
    }

    public static Downloader getDownloader() { return downloader; }
    public static Localization getPreferredLocalization() { return localization; }
}
