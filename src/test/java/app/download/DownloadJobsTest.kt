/*
 * Runs the download channel against a local MockWebServer that serves 1003 seeded random bytes.
 * serve chooses whether the server advertises byte ranges and how ranged GETs answer. requests
 * lists what the server received. Each test checks both the saved file and the request pattern:
 * eight ranged chunks, one plain GET, fallbacks after failing chunks, and error replies.
 */
package app.download

import android.provider.MediaStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHarness
import java.io.File
import java.net.InetAddress
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    private val channel = "${AppHarness.PREFIX}/download"
    /**
     * Seed 7 makes the bytes the same on every run; 1003 is not a multiple of 8, so the last chunk
     * differs in size.
     */
    private val source = Random(7).nextBytes(1003)
    private val server = MockWebServer()
    private val app = AppHarness.start()

    @After
    fun stop() = server.shutdown()

    /** Serves source; HEAD tells its length, with Accept-Ranges when ranges; ranged GETs get chunkCode. */
    private fun serve(ranges: Boolean, chunkCode: Int = 206): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // "bytes=0-124" becomes [0, 124], with both ends inclusive.
                val range = request.getHeader("Range")?.removePrefix("bytes=")?.split("-")?.map { it.toInt() }
                return when {
                    request.method == "HEAD" -> MockResponse().setHeader("Content-Length", source.size)
                        .apply { if (ranges) setHeader("Accept-Ranges", "bytes") }
                    range == null -> MockResponse().setBody(Buffer().write(source))
                    // Any chunkCode other than 206 makes every ranged GET fail with that code,
                    // while plain GETs still succeed.
                    chunkCode != 206 -> MockResponse().setResponseCode(chunkCode)
                    else -> MockResponse().setResponseCode(206)
                        .setBody(Buffer().write(source, range[0], range[1] - range[0] + 1))
                }
            }
        }
        // Port 0 lets the system pick a free port, which is read back through server.port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/song.mp3"
    }

    /** The requests the server got, each as method and Range header, chunks sorted. */
    private fun requests() = List(server.requestCount) { server.takeRequest() }
        .map { "${it.method} ${it.getHeader("Range")}" }.sorted()

    private fun download(url: String, name: String): AppHarness.Reply =
        app.call(channel, "downloadSong", mapOf("url" to url, "fileName" to name))

    private fun assertSaved(reply: AppHarness.Reply) {
        // The reply's value is the saved path, and the file's bytes must match the served source
        // exactly.
        assertEquals("success", reply.kind)
        assertArrayEquals(source, File(reply.value as String).readBytes())
    }

    @Test
    fun rangedServerGetsEightChunksMergedInOrder() {
        val reply = download(serve(ranges = true), "a.mp3")
        assertSaved(reply)
        assertEquals(true, (reply.value as String).endsWith("Music/Mp3Juice/a.mp3"))
        // 1003 / 8 = 125 a chunk; the last takes the remainder.
        val chunks = (0 until 7).map { "GET bytes=${it * 125}-${it * 125 + 124}" } + "GET bytes=875-1002"
        assertEquals((chunks + "HEAD null").sorted(), requests())
    }

    @Test
    fun serverWithoutRangesGetsOneGet() {
        assertSaved(download(serve(ranges = false), "b.mp3"))
        // Without Accept-Ranges the client makes one HEAD and one plain GET.
        assertEquals(listOf("GET null", "HEAD null"), requests())
    }

    @Test
    fun failingChunksFallBackToOneGet() {
        assertSaved(download(serve(ranges = true, chunkCode = 500), "c.mp3"))
        // With 4 chunks the first spans 0-249 (1003 / 4 = 250 bytes), and with 3 chunks it spans
        // 0-333 (334 bytes).
        val got = requests()
        // Each attempt (8, 4, then 3 chunks) asks at least for its first chunk before it fails.
        assertEquals(true, got.containsAll(listOf("GET bytes=0-124", "GET bytes=0-249", "GET bytes=0-333")))
        // After the ranged attempts fail, exactly one plain GET fetches the whole file.
        assertEquals(1, got.count { it == "GET null" })
    }

    @Test
    fun failedOrInvalidCallsAnswerErrors() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Every request, HEAD included, gets 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        val url = "http://127.0.0.1:${server.port}/missing.mp3"
        // The error's message is the URL itself, and the query below checks that no media store
        // row is left behind.
        assertEquals("error DOWNLOAD_ERROR $url", download(url, "d.mp3").toString())
        app.activity.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
            .use { assertEquals(0, it.count) }
        // Missing either fileName or url gives the same INVALID_ARGS answer.
        assertEquals("error INVALID_ARGS URL and fileName required", app.call(channel, "downloadSong", mapOf("url" to "x")).toString())
        assertEquals("error INVALID_ARGS URL and fileName required", app.call(channel, "downloadSong", mapOf("fileName" to "x")).toString())
    }
}
