package audiotrim

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Trims and measures MPEG audio (mp3) files frame by frame. The file work runs on Dispatchers.IO;
 * calls are launched on scope (Main), so each result is answered once, on the main thread.
 */
class AudioTrimChannelHandler {
    val scope = CoroutineScope(Dispatchers.Main)

    /** One MPEG audio frame: its bytes in the file and its start time and duration in seconds. */
    private class Frame(val offset: Int, val length: Int, val start: Double, val duration: Double)

    suspend fun trimAudioFile(sourcePath: String, startTime: Double, endTime: Double, outputFileName: String, result: MethodChannel.Result) {
        try {
            val path = withContext(Dispatchers.IO) {
                val source = File(sourcePath).absoluteFile
                val bytes = source.readBytes()
                val kept = frames(bytes, sourcePath).filter { it.start >= startTime && it.start < endTime }
                if (kept.isEmpty()) throw IOException("No audio frames between ${startTime}s and ${endTime}s")
                val output = File(source.parentFile, outputFileName)
                output.outputStream().use { out ->
                    out.write(bytes, 0, id3Size(bytes))
                    kept.forEach { out.write(bytes, it.offset, it.length) }
                }
                output.absolutePath
            }
            result.success(path)
        } catch (e: Exception) {
            result.error("TRIM_ERROR", e.message, null)
        }
    }

    suspend fun getAudioDuration(result: MethodChannel.Result, sourcePath: String) {
        try {
            val duration = withContext(Dispatchers.IO) { frames(File(sourcePath).readBytes(), sourcePath).sumOf { it.duration } }
            result.success(duration)
        } catch (e: Exception) {
            result.error("DURATION_ERROR", e.message, null)
        }
    }

    /** Size of the ID3v2 tag at the head of the file (header, body and footer), 0 if there is none. */
    private fun id3Size(b: ByteArray): Int {
        if (b.size < 10 || String(b, 0, 3, Charsets.ISO_8859_1) != "ID3") return 0
        val size = (6..9).fold(0) { s, i -> (s shl 7) or (b[i].toInt() and 0x7F) }
        return minOf(b.size, 10 + size + if (b[5].toInt() and 0x10 != 0) 10 else 0)
    }

    /** The audio frames after the ID3v2 tag; bytes that start no frame are skipped. A leading Xing/Info/VBRI frame holds no audio. */
    private fun frames(b: ByteArray, path: String): List<Frame> {
        val list = ArrayList<Frame>()
        var pos = id3Size(b)
        var time = 0.0
        while (pos + 4 <= b.size) {
            val (length, duration) = header(b, pos) ?: Pair(0, 0.0)
            if (length == 0 || pos + length > b.size) { pos++; continue }
            val head = String(b, pos, minOf(length, 48), Charsets.ISO_8859_1)
            if (list.isNotEmpty() || listOf("Xing", "Info", "VBRI").none { it in head }) {
                list.add(Frame(pos, length, time, duration))
                time += duration
            }
            pos += length
        }
        if (list.isEmpty()) throw IOException("No MPEG audio frames in $path")
        return list
    }

    /** Length in bytes and duration in seconds of the frame whose header starts at p, or null where none does. */
    private fun header(b: ByteArray, p: Int): Pair<Int, Double>? {
        val b1 = b[p + 1].toInt() and 0xFF
        val b2 = b[p + 2].toInt() and 0xFF
        val version = (b1 shr 3) and 3 // 0: MPEG-2.5, 1: reserved, 2: MPEG-2, 3: MPEG-1
        val layer = 4 - ((b1 shr 1) and 3) // 4: reserved
        val bitrateIndex = b2 shr 4
        val rateIndex = (b2 shr 2) and 3
        if (b[p].toInt() and 0xFF != 0xFF || b1 and 0xE0 != 0xE0 || version == 1 || layer == 4 ||
            bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return null
        val mpeg1 = version == 3
        val bitrate = BITRATES[if (mpeg1) layer - 1 else if (layer == 1) 3 else 4][bitrateIndex - 1] * 1000
        val sampleRate = intArrayOf(44100, 48000, 32000)[rateIndex] shr (if (mpeg1) 0 else if (version == 2) 1 else 2)
        val padding = (b2 shr 1) and 1
        val samples = if (layer == 1) 384 else if (layer == 3 && !mpeg1) 576 else 1152
        val length = if (layer == 1) (12 * bitrate / sampleRate + padding) * 4 else samples / 8 * bitrate / sampleRate + padding
        return Pair(length, samples.toDouble() / sampleRate)
    }

    companion object {
        /** Bitrates in kbit/s by index 1..14: MPEG-1 layers I, II, III; MPEG-2/2.5 layer I; MPEG-2/2.5 layers II and III. */
        private val BITRATES = arrayOf(
            intArrayOf(32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448),
            intArrayOf(32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384),
            intArrayOf(32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320),
            intArrayOf(32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256),
            intArrayOf(8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
        )
    }
}
