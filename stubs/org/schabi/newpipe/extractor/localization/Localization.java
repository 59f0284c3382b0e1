// Stand-in for the extractor library's Localization: the language that pages are asked for in.
package org.schabi.newpipe.extractor.localization;

public final class Localization {
    public static final Localization DEFAULT = new Localization("en", "GB");

    private final String languageCode;
    private final String countryCode;

    public Localization(String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    public String getLocalizationCode() { return languageCode + "-" + countryCode; }
}
