/*
 * Forwards each suspending call unchanged to the injected MediaUriResolver and returns its result.
 */
package app.media

import android.net.Uri
import android.view.InputEvent

import resolvers.MediaUriResolver

class MediaSourceHolder(
    private val resolver: MediaUriResolver
) {

    suspend fun resolveDefault() = resolver.resolveDefault()

    suspend fun handleInputUri(uri: Uri, event: InputEvent) = resolver.handleInputUri(uri, event)

    suspend fun handleUri(uri: Uri) = resolver.handleUri(uri)
}
