// Stand-in for a decoder's description: its MIME type and whether it can decode a format.
package codec

import com.google.android.exoplayer2.Format

interface CodecInfo {
    val mimeType: String?
    fun supportsFormat(format: Format, checkPerformance: Boolean): Boolean
}
