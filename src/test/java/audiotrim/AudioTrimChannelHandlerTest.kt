/*
 * Drives the audio_trim method channel through AppHarness on MPEG audio files built byte by byte
 * in a temporary directory. Helpers write frames and an ID3 tag to disk, call trimAudio or
 * getAudioDuration by name with an argument map, and check the reply. The tests cover durations
 * summed from each frame's samples and sample rate, trims that keep whole frames starting inside
 * the range, skipping of an Info frame and junk bytes, and error replies for missing arguments,
 * unreadable sources and empty ranges.
 */
package audiotrim

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHarness
import java.io.File
import kotlin.io.path.createTempDirectory

@RunWith(RobolectricTestRunner::class)
class AudioTrimChannelHandlerTest {
    private val channel = "${AppHarness.PREFIX}/audio_trim"
    private val app = AppHarness.start()
    private val dir = createTempDirectory().toFile()

    // A frame of the given length, header 0xFF b1 b2 0x00 and a zero body.
    private fun frame(b1: Int, b2: Int, length: Int) = ByteArray(length).also { it[0] = -1; it[1] = b1.toByte(); it[2] = b2.toByte() }

    // MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes, 418 with padding.
    private val frames = List(40) { frame(0xFB, if (it % 2 == 0) 0x90 else 0x92, 417 + it % 2) }
    /**
     * A 30-byte ID3v2.3 tag: byte 9 holds a size of 20 which, with the 10-byte header, covers the
     * whole array, so the first frame starts right after it.
     */
    private val tag = ByteArray(30).also { "ID3".toByteArray().copyInto(it); it[3] = 3; it[9] = 20 }
    /**
     * An MPEG-1 layer III frame holds 1152 samples, so at 44.1 kHz it lasts about 26.12 ms.
     */
    private val frameTime = 1152 / 44100.0

    /**
     * Joins the parts into one file and returns its path.
     */
    private fun write(name: String, vararg parts: ByteArray) = File(dir, name).apply { writeBytes(parts.reduce { a, b -> a + b }) }.path

    private fun trim(path: String, start: Double, end: Double) = app.call(channel, "trimAudio",
        mapOf("sourcePath" to path, "startTime" to start, "endTime" to end, "outputFileName" to "out.mp3"))

    private fun duration(path: String) = app.call(channel, "getAudioDuration", mapOf("sourcePath" to path))

    @Test
    fun trimAudioCopiesTheFramesStartingInTheRange() {
        val source = write("song.mp3", tag, *frames.toTypedArray())
        assertEquals(40 * frameTime, duration(source).value as Double, 1e-9)
        // Frame i starts at about i × 26.12 ms. 0.5 s falls inside frame 19, which starts at 0.496
        // s, so the first frame kept is 20 at 0.522 s and the last is 30 at 0.784 s: eleven
        // frames.
        val reply = trim(source, 0.5, 0.8)
        assertEquals(File(dir, "out.mp3").absolutePath, reply.value)
        // The output keeps the source's ID3 tag in front of the copied frames.
        assertArrayEquals(frames.subList(20, 31).fold(tag) { a, b -> a + b }, File(reply.value as String).readBytes())
        assertEquals(11 * frameTime, duration(reply.value as String).value as Double, 1e-9)
    }

    @Test
    fun framesOfEachVersionAndLayerAreMeasuredAndTheInfoFrameAndJunkLeftOut() {
        // An otherwise valid frame with Info at offset 36 counts as a header frame and is left out
        // of both the duration and the trimmed file.
        val info = frame(0xFB, 0x90, 417).also { "Info".toByteArray().copyInto(it, 36) }
        val audio = listOf(
            frame(0xF3, 0x80, 208), // MPEG-2 layer III, 64 kbit/s, 22.05 kHz
            frame(0xE3, 0x82, 418), // MPEG-2.5 layer III, 64 kbit/s, 11.025 kHz, padded
            frame(0xFD, 0xA4, 576), // MPEG-1 layer II, 192 kbit/s, 48 kHz
            frame(0xFF, 0xEA, 676)  // MPEG-1 layer I, 448 kbit/s, 32 kHz, padded
        )
        // The three junk bytes between two frames must be stepped over to find the next frame
        // header.
        val source = write("mixed.mp3", info, audio[0], audio[1], byteArrayOf(1, 2, 3), audio[2], audio[3])
        // Samples per frame differ: 576 for MPEG-2 and MPEG-2.5 layer III, 1152 for layer II, 384
        // for layer I. Each count is divided by that frame's own sample rate.
        assertEquals(576 / 22050.0 + 576 / 11025.0 + 1152 / 48000.0 + 384 / 32000.0, duration(source).value as Double, 1e-9)
        // 0 to 9 s covers every frame, so the output is exactly the four audio frames, with no tag
        // because the source has none.
        assertArrayEquals(audio.reduce { a, b -> a + b }, File(trim(source, 0.0, 9.0).value as String).readBytes())
    }

    @Test
    fun missingArgumentsAndOtherMethods() {
        // Missing arguments are answered with INVALID_ARGS and a message; an unknown method is
        // answered notImplemented.
        assertEquals("error INVALID_ARGS Missing required arguments", app.call(channel, "trimAudio", mapOf("sourcePath" to "a")).toString())
        assertEquals("error INVALID_ARGS Missing sourcePath", app.call(channel, "getAudioDuration", mapOf<String, Any>()).toString())
        assertEquals("notImplemented", app.call(channel, "cutAudio").kind)
    }

    @Test
    fun missingOrNonMpegSourceAndEmptyRangeAnswerErrors() {
        assertEquals("TRIM_ERROR", trim(File(dir, "none.mp3").path, 0.0, 1.0).code)
        val junk = write("junk.mp3", ByteArray(1000))
        assertEquals("error DURATION_ERROR No MPEG audio frames in $junk", duration(junk).toString())
        val source = write("song.mp3", *frames.toTypedArray())
        // The 40 frames end near 1.045 s, so no frame starts between 2 and 3 s, and the reply is
        // an error rather than an empty file.
        assertEquals("error TRIM_ERROR No audio frames between 2.0s and 3.0s", trim(source, 2.0, 3.0).toString())
    }
}
