// Stand-in for the codec MIME helper: the plain MIME type a decoder of an extended format also takes.
package codec

import formats.TrackFormat

object CodecMimeTypes {
    fun alternativeMimeType(format: TrackFormat): String? = when (format.sampleMimeType) {
        "audio/eac3-joc" -> "audio/eac3"
        "video/dolby-vision" -> "video/hevc"
        else -> null
    }
}
