// Stand-in for a cue sample writer: it keeps every sample and writes one as time, size and data.
package subtitle

import com.google.android.exoplayer2.C
import java.io.DataOutputStream
import java.io.OutputStream

class CueSampleWriter(output: OutputStream, var outputStartTimeUs: Long = C.TIME_UNSET) {
    val samples = mutableListOf<CueSample>()
    private val out = DataOutputStream(output)

    fun writeSample(sample: CueSample) {
        out.writeLong(sample.timeUs)
        out.writeInt(sample.data.size)
        out.write(sample.data)
        out.flush()
    }
}
