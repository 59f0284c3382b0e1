// Stand-in for a decoder's description: its MIME type and whether it can decode a format.
package codec

import formats.TrackFormat

interface CodecInfo {
    val mimeType: String?
    fun supportsFormat(format: TrackFormat, checkPerformance: Boolean): Boolean
}
