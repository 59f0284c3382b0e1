/*
 * Checks that MediaSourceHolder passes each of its suspend calls to the MediaUriResolver it wraps
 * with the arguments unchanged, and returns the resolver's default URI.
 */
package app.media

import android.net.Uri
import android.view.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resolvers.MediaUriResolver

@RunWith(RobolectricTestRunner::class)
class MediaSourceHolderTest {
    @Test fun callsReachTheResolver() = runBlocking {
        val seen = mutableListOf<Any?>()
        val uri = Uri.EMPTY
        val event = KeyEvent(0, 0)
        val holder = MediaSourceHolder(object : MediaUriResolver {
            override suspend fun resolveDefault() = uri
            override suspend fun handleInputUri(uri: Uri, event: InputEvent) { seen.addAll(listOf(uri, event)) }
            override suspend fun handleUri(uri: Uri) { seen.add(uri) }
        })
        holder.handleInputUri(uri, event)
        holder.handleUri(uri)
        // Expected order: handleInputUri's uri and event, then handleUri's uri, then the default
        // from resolveDefault appended after the calls.
        assertEquals(listOf(uri, event, uri, uri), seen + holder.resolveDefault())
    }
}
