/*
 * Combines two Optionals through YoutubeChannelTabExtractor.mergeOptionals, in the BinaryOperator
 * form that Stream.reduce accepts.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.util.Optional;
import java.util.function.BinaryOperator;

public final class OptionalMergeOperator implements BinaryOperator {
    @Override
    public final Object apply(Object left, Object right) {
        return YoutubeChannelTabExtractor.mergeOptionals((Optional) left, (Optional) right);
    }
}
