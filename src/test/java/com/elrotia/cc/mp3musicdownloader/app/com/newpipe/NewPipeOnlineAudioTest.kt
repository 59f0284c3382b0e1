/*
 * Runs the NewPipe method channel against a local VideoSiteServer serving a JSON catalogue, so
 * searches, stream info, best-stream picks and suggestions come from known data. setUp writes the
 * catalogue, starts the server, points the youtube.url system property at it and only then starts
 * the app; tearDown stops the server. The last test calls the extractor's OkHttp downloader
 * directly against a MockWebServer.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.newpipe

import com.grack.nanojson.JsonWriter
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.schabi.newpipe.extractor.downloader.Request
import testsupport.AppHarness
import videosite.VideoSiteServer
import java.io.File

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class NewPipeOnlineAudioTest {
    private lateinit var site: VideoSiteServer
    private lateinit var app: AppHarness

    private fun video(id: String, title: String, audio: List<Triple<String, Int, Int>> = emptyList(), related: List<String> = emptyList()) = mapOf(
        "id" to id, "title" to title, "uploader" to "Sunny Band", "duration" to 200, "views" to 7, "uploadDate" to "2020-01-02",
        "description" to "d", "related" to related,
        "thumbnails" to listOf(mapOf("url" to "http://t/$id-s", "width" to 120, "height" to 90), mapOf("url" to "http://t/$id", "width" to 480, "height" to 360)),
        "audio" to audio.map { (f, b, avg) -> mapOf("url" to "http://a/$id.$f$b", "format" to f, "bitrate" to b, "averageBitrate" to avg) })

    @Before
    fun setUp() {
        // Twelve fillers, r1 to r12, are a's related videos and the matches for suggestions, more
        // than the caps of ten related and eight suggestions.
        val fillers = (1..12).map { "r$it" }
        val videos = listOf(
            video("a", "Blue Sky (Official Video)", listOf(Triple("webm", 96, 90), Triple("m4a", 128, 125), Triple("opus", 64, 60)), fillers),
            video("b", "Blue Album Mix", listOf(Triple("mp3", 320, 300), Triple("mp3", 128, 100))),
            video("c", "Silent")) + fillers.map { video(it, "Track $it") }
        val file = File.createTempFile("catalogue", ".json").apply { writeText(JsonWriter.string(mapOf("videos" to videos))) }
        site = VideoSiteServer.start(file.toPath())
        // Set before AppHarness.start, pointing youtube.url at the local server.
        System.setProperty("youtube.url", site.baseUrl())
        app = AppHarness.start()
    }

    @After
    fun tearDown() = site.stop()

    private fun call(method: String, vararg args: Pair<String, String>) = app.call(NewPipeChannelHandler.CHANNEL_NAME, method, mapOf(*args))

    @Test
    fun searchRanksMatchesAndCleansTitles() {
        val all = call("searchAudio", "query" to "blue").value as List<Map<String, Any?>>
        // blue matches a and b but not c, and a's title comes back with its (Official Video)
        // suffix removed.
        assertEquals(listOf("Blue Sky", "Blue Album Mix"), all.map { it["title"] })
        // coverUrl is the larger thumbnail, duration and views arrive as Long, and the plain
        // upload date becomes a UTC timestamp to the minute.
        assertEquals(listOf("a", "Sunny Band", "http://t/a", 200L, 7L, "2020-01-02T00:00Z"),
            listOf("trackId", "artist", "coverUrl", "duration", "viewCount", "uploadDate").map { all[0][it] })
        // With audioType albums, the mix b ranks first.
        val albums = call("searchAudio", "query" to "blue", "audioType" to "albums").value as List<Map<String, Any?>>
        assertEquals("b", albums[0]["trackId"])
        // An empty query is rejected with INVALID_QUERY.
        assertEquals("INVALID_QUERY", call("searchAudio", "query" to "").code)
    }

    @Test
    fun streamInfoOrdersStreamsAndCapsRelated() {
        val info = call("getAudioStreamInfo", "trackId" to "a").value as Map<String, Any?>
        // Streams come back in descending bitrate: m4a at 128, webm at 96, opus at 64.
        assertEquals(listOf("m4a", "webm", "opus"), (info["audioStreams"] as List<Map<String, Any?>>).map { it["format"] })
        // Related entries are cut to the first ten of twelve.
        assertEquals((1..10).map { "r$it" }, (info["relatedAudio"] as List<Map<String, Any?>>).map { it["trackId"] })
        assertEquals("INVALID_TRACK_ID", call("getAudioStreamInfo", "trackId" to "").code)
        // An empty track id gives INVALID_TRACK_ID; an id not in the catalogue gives
        // EXTRACTION_ERROR.
        assertEquals("EXTRACTION_ERROR", call("getAudioStreamInfo", "trackId" to "nope").code)
    }

    @Test
    fun bestStreamPrefersOpusThenHighestBitrate() {
        // For a, opus wins although its 64 bitrate is the lowest. b has no opus, so the 320 stream
        // wins. c has no audio at all, so the answer is NO_STREAM.
        assertEquals("http://a/a.opus64", (call("getBestAudioStream", "trackId" to "a").value as Map<String, Any?>)["url"])
        assertEquals(320, (call("getBestAudioStream", "trackId" to "b").value as Map<String, Any?>)["bitrate"])
        assertEquals("NO_STREAM", call("getBestAudioStream", "trackId" to "c").code)
    }

    @Test
    fun suggestionsAreCappedAndNeedTwoCharacters() {
        // track matches all twelve fillers, but only the first eight titles come back; a single
        // character gives an empty list.
        assertEquals((1..8).map { "Track r$it" }, call("getSearchSuggestions", "query" to "track").value)
        assertEquals(emptyList<String>(), call("getSearchSuggestions", "query" to "t").value)
    }

    @Test
    fun initializeAndReinitializeAnswerTrue() {
        assertEquals(true, call("initializeNewPipe").value)
        assertEquals(true, call("forceReinitializeNewPipe").value)
    }

    @Test
    fun downloaderRetriesAfter503() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(503))
            server.enqueue(MockResponse().setBody("ok"))
            // The first response is a 503, so the downloader sends again. The result is the second
            // response, 200 with body ok, after two requests.
            val response = NewPipeExtractorService.OkHttpDownloader().execute(Request("GET", server.url("/").toString(), emptyMap(), null))
            assertEquals(listOf(200, "ok", 2), listOf(response.responseCode(), response.responseBody(), server.requestCount))
        }
    }
}
