// Stand-in for the extractor library's SubscriptionItem: one subscribed channel.
package org.schabi.newpipe.extractor.subscription;

public final class SubscriptionItem {
    public final String url;
    public final String name;

    public SubscriptionItem(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
