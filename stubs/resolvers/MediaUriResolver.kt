// Stand-in for the resolver of media URIs that MediaSourceHolder hands each call to.
package resolvers

import android.net.Uri
import android.view.InputEvent

interface MediaUriResolver {
    suspend fun resolveDefault(): Uri?
    suspend fun handleInputUri(uri: Uri, event: InputEvent)
    suspend fun handleUri(uri: Uri)
}
