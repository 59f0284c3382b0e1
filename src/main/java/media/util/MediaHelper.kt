/*
 * Reads the title, artist, album and duration tags of one media file into a map that also echoes
 * the path.
 */
package media.util

import android.media.MediaMetadataRetriever

object MediaHelper {
    /** Reads the file's tags; a path that cannot be read throws. */
    @JvmStatic
    fun extractMetadata(filePath: String): Map<String, Any?> {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            // Duration comes back as a string of milliseconds, so "61000" becomes 61000L, and a
            // missing or non-numeric value becomes null.
            return mapOf(
                "filePath" to filePath,
                "title" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                "artist" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                "album" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                "duration" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            )
        } finally {
            // Runs even when setDataSource throws, so the retriever is freed on every path.
            retriever.release()
        }
    }
}
