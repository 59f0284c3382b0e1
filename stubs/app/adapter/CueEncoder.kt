// Stand-in for the cue encoder: the duration, then the cues as ExoPlayer's CueEncoder encodes them.
package app.adapter

import com.google.android.exoplayer2.text.Cue
import java.nio.ByteBuffer

object CueEncoder {
    fun encode(durationUs: Long, cues: List<Cue>): ByteArray {
        val body = com.google.android.exoplayer2.text.CueEncoder().encode(cues)
        return ByteBuffer.allocate(8 + body.size).putLong(durationUs).put(body).array()
    }
}
