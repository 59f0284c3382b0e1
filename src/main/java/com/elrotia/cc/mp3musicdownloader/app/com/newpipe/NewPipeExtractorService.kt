/*
 * Wraps the NewPipe extractor library to search YouTube, fetch search suggestions and resolve a
 * video ID into playable audio streams plus related tracks, all returned as plain data classes.
 * The companion object holds process-wide state: whether NewPipe.init has succeeded, whether a
 * background warm-up has been started, and the retry constants. Every public lookup calls
 * initialize() first, and NewPipe then routes all of its HTTP traffic through OkHttpDownloader.
 * That downloader retries transient failures by itself, so each extractor-level retry in
 * getAudioStreamInfoWithRetry can trigger several HTTP attempts of its own. Public methods log to
 * stdout and, except the initializers, turn failures into empty lists or null rather than
 * throwing.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.newpipe

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.stream.StreamInfoItem

class NewPipeExtractorService {
    companion object {
        /**
         * Set only after NewPipe.init returns normally, so a failed init leaves it false and the
         * next initialize() call tries again.
         */
        private var isInitialized = false

        /**
         * Clears the flag before calling init, so if init throws the service is left marked
         * uninitialized and the exception reaches the caller. Each call installs a fresh
         * OkHttpDownloader with its own OkHttpClient.
         */
        fun forceReinitialize() {
            isInitialized = false
            try {
                println("NewPipe: Force reinitializing...")

                NewPipe.init(
                    OkHttpDownloader(),
                    Localization.DEFAULT
                )

                isInitialized = true
                println("NewPipe: Force reinitialized successfully")

            } catch (e: Exception) {
                println("NewPipe: Force reinitialization failed: ${e.message}")
                e.printStackTrace()
                throw e
            }
        }

        /**
         * Idempotent once it has succeeded: later calls return without touching NewPipe. A failure
         * is logged and rethrown, which the public lookup methods catch and turn into an empty
         * list or null.
         */
        fun initialize() {
            if (!isInitialized) {
                try {
                    println("NewPipe: Starting initialization...")

                    NewPipe.init(
                        OkHttpDownloader(),
                        Localization.DEFAULT
                    )

                    isInitialized = true
                    println("NewPipe: Initialized successfully with localization")

                } catch (e: Exception) {
                    println("NewPipe: Initialization failed: ${e.message}")
                    e.printStackTrace()
                    throw e
                }
            }
        }

        /**
         * Marks that a warm-up has been started, not that it finished; runWarmUp resets it on
         * failure so a later warmUpInBackground call can try again.
         */
        @Volatile
        private var isWarmedUp = false
        private const val WARM_UP_URL = "https://www.youtube.com/watch?v=jNQXAC9IVRw"

        /**
         * Runs initialization and one full stream extraction for a fixed watch URL, then discards
         * the result; only the side effects of init and the page fetch remain. Exceptions are
         * swallowed here because this runs on a bare background thread with no caller to report
         * to.
         */
        private fun runWarmUp() {
            try {
                println("NewPipe: Warm-up started")
                val startMs = System.currentTimeMillis()

                initialize()

                val extractor = ServiceList.YouTube
                    .getStreamExtractor(WARM_UP_URL)
                extractor.fetchPage()
                extractor.audioStreams

                val elapsedMs = System.currentTimeMillis() - startMs
                println("NewPipe: Warm-up complete in ${elapsedMs}ms")

            } catch (e: Exception) {
                // Reset so a failed warm-up does not block a later one.
                isWarmedUp = false
                println("NewPipe: Warm-up failed: ${e.message}")
            }
        }

        /**
         * The flag is set before the thread starts, so repeated calls after the first do nothing
         * unless that warm-up failed. The call returns immediately, and the work runs on a new
         * unpooled thread.
         */
        fun warmUpInBackground() {
            if (isWarmedUp) return
            isWarmedUp = true
            Thread(WarmUpTask()).start()
        }

        private class WarmUpTask : Runnable {
            override fun run() {
                runWarmUp()
            }
        }

        /**
         * Shared by both retry loops: the HTTP loop in OkHttpDownloader.execute and the extraction
         * loop in getAudioStreamInfoWithRetry, which counts attempts from 0 to MAX_RETRIES - 1.
         * INITIAL_RETRY_DELAY_MS is used only by the extraction loop; the HTTP loop uses its own
         * 500ms step.
         */
        private const val MAX_RETRIES = 3
        private const val INITIAL_RETRY_DELAY_MS = 500L // 500ms initial delay
        private const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:140.0) Gecko/20100101 Firefox/140.0"
    }

    /**
     * One search or related-item result. trackId is taken from the item URL by extractVideoId, and
     * album is always the constant "Single" in this code.
     */
    data class AudioTrack(
        val trackId: String,
        val title: String,
        val artist: String,
        val album: String,
        val coverUrl: String,
        val duration: Long,
        val viewCount: Long?,
        val uploadDate: String?
    )

    /**
     * Full result for one video. audioStreams is ordered by descending average bitrate and may be
     * empty when the retries ran out without finding streams.
     */
    data class AudioStreamInfo(
        val trackId: String,
        val title: String,
        val artist: String,
        val album: String,
        val coverUrl: String,
        val duration: Long,
        val description: String,
        val audioStreams: List<AudioStreamData>,
        val relatedAudio: List<AudioTrack>
    )

    /**
     * sampleRate is always null as built here. format holds the NewPipe format name, or "unknown"
     * when the stream has no format.
     */
    data class AudioStreamData(
        val url: String,
        val format: String,
        val bitrate: Int,
        val averageBitrate: Int?,
        val sampleRate: Int?
    )

    /**
     * Removes bracketed tags whose text starts with Official, Lyric, Audio or Music Video, in
     * either parentheses or square brackets, ignoring case. The lazy match stops at the first
     * closing bracket. Example: "Song (Official Video) [Lyrics]" becomes "Song  " and then "Song"
     * after trim; a tag in mid-title leaves a double space, because only the ends are trimmed.
     */
    private fun cleanTitle(title: String): String {
        var cleaned = title
        cleaned = cleaned.replace(Regex("""\(Official.*?\)""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\[Official.*?\]""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\(Lyric.*?\)""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\[Lyric.*?\]""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\(Audio.*?\)""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\[Audio.*?\]""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\(Music Video.*?\)""", RegexOption.IGNORE_CASE), "")
        cleaned = cleaned.replace(Regex("""\[Music Video.*?\]""", RegexOption.IGNORE_CASE), "")
        return cleaned.trim()
    }

    /**
     * Downloader that NewPipe calls for every HTTP request once init has run. It copies NewPipe's
     * request onto OkHttp, adds browser-like headers and retries transient failures, then converts
     * the reply back into a NewPipe Response.
     */
    class OkHttpDownloader : Downloader() {
        /**
         * 30-second connect, read and write timeouts apply to each attempt separately. OkHttp's
         * own connection retry runs inside each attempt of the loop below.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()

        override fun execute(request: Request): Response {
            val startTime = System.currentTimeMillis()
            println("NewPipe: [HTTP] Starting request to: ${request.url()}")

            var lastException: Exception? = null
            // Attempts run 1 through MAX_RETRIES; the request is rebuilt on every attempt, so
            // nothing from a failed attempt carries over.
            for (attempt in 1..MAX_RETRIES) {
                try {
                    val requestBuilder = okhttp3.Request.Builder()
                        .url(request.url())

                    // Every value of a multi-valued header is added separately, so repeated
                    // headers keep all their values.
                    request.headers().forEach { (name, values) ->
                        values.forEach { value ->
                            requestBuilder.addHeader(name, value)
                        }
                    }

                    // The defaults are added only when NewPipe did not supply the header. The
                    // check is an exact-key map lookup, so a header supplied under different
                    // letter case still gets a default added beside it.
                    if (request.headers()["User-Agent"] == null) {
                        requestBuilder.addHeader("User-Agent", USER_AGENT)
                    }
                    if (request.headers()["Accept-Language"] == null) {
                        requestBuilder.addHeader("Accept-Language", "en-US,en;q=0.9")
                    }
                    if (request.headers()["Accept"] == null) {
                        requestBuilder.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
                    }
                    // These browser-style headers are added on every request, after any headers
                    // NewPipe supplied.
                    requestBuilder.addHeader("Connection", "keep-alive")
                    requestBuilder.addHeader("Sec-Fetch-Dest", "document")
                    requestBuilder.addHeader("Sec-Fetch-Mode", "navigate")
                    requestBuilder.addHeader("Sec-Fetch-Site", "none")
                    requestBuilder.addHeader("Sec-Fetch-User", "?1")
                    requestBuilder.addHeader("Upgrade-Insecure-Requests", "1")

                    // A body is attached only when there is data. Without data, HEAD is sent as
                    // such and POST or PUT carry an empty body; anything else stays a GET.
                    val dataToSend = request.dataToSend()
                    if (dataToSend != null && dataToSend.isNotEmpty()) {
                        val mediaType = "application/json; charset=utf-8".toMediaType()
                        val body = dataToSend.toRequestBody(mediaType)
                        when (request.httpMethod()) {
                            "POST" -> requestBuilder.post(body)
                            "PUT" -> requestBuilder.put(body)
                            else -> requestBuilder.method(request.httpMethod(), body)
                        }
                    } else when (request.httpMethod()) {
                        "HEAD" -> requestBuilder.head()
                        "POST", "PUT" -> requestBuilder.method(request.httpMethod(), ByteArray(0).toRequestBody())
                    }

                    val httpRequest = requestBuilder.build()
                    val networkStartTime = System.currentTimeMillis()
                    val response = client.newCall(httpRequest).execute()
                    val networkTime = System.currentTimeMillis() - networkStartTime

                    // 429, 500, 502 and 503 are retried with a 500ms then 1000ms pause. On the
                    // last attempt the error response is returned to NewPipe unchanged instead of
                    // being retried.
                    if (response.code in listOf(429, 503, 502, 500) && attempt < MAX_RETRIES) {
                        println("NewPipe: [HTTP] Got ${response.code}, retrying (attempt $attempt/$MAX_RETRIES)...")
                        // The unused response is closed so its connection is released before the
                        // retry.
                        response.close()
                        Thread.sleep(attempt * 500L) // Backoff: 500ms, 1000ms
                        continue
                    }

                    val bodyStartTime = System.currentTimeMillis()
                    // The whole body is read into memory as a string; a missing body becomes null.
                    val responseBody = response.body?.string()
                    val bodyTime = System.currentTimeMillis() - bodyStartTime
                    val totalTime = System.currentTimeMillis() - startTime

                    println("NewPipe: [HTTP] Request completed in ${totalTime}ms (network: ${networkTime}ms, body: ${bodyTime}ms, code: ${response.code}, attempt: $attempt)")

                    // The final URL after any redirects is passed on, so NewPipe sees where the
                    // request ended up.
                    return Response(
                        response.code,
                        response.message,
                        response.headers.toMultimap(),
                        responseBody,
                        response.request.url.toString()
                    )
                } catch (e: Exception) {
                    // Any exception, including a timeout or a failure while reading the body,
                    // counts as a failed attempt. The loop sleeps 500ms after the first failure
                    // and 1000ms after the second.
                    lastException = e
                    println("NewPipe: [HTTP] Request failed on attempt $attempt: ${e.message}")
                    if (attempt < MAX_RETRIES) {
                        Thread.sleep(attempt * 500L)
                    }
                }
            }

            // The fallback IOException is reached only if the loop ended without recording an
            // exception.
            throw lastException ?: IOException("Request failed after $MAX_RETRIES attempts")
        }
    }

    /**
     * Picks the image with the largest width times height; on a tie the first such image wins. An
     * empty list or any exception gives "".
     */
    private fun getBestThumbnail(thumbnails: List<Image>): String {
        return try {
            if (thumbnails.isNotEmpty()) {
                val bestThumbnail = thumbnails.maxByOrNull { it.height * it.width }?.url ?: ""
                println("NewPipe: Selected thumbnail: $bestThumbnail")
                bestThumbnail
            } else {
                println("NewPipe: No thumbnails available")
                ""
            }
        } catch (e: Exception) {
            println("NewPipe: Error getting thumbnail: ${e.message}")
            ""
        }
    }

    private fun extractVideoId(url: String): String {
        return url.substringAfter("v=")
            .substringAfter("/")
            .substringBefore("&")
            .substringBefore("?")
    }

    /**
     * Returns at most 8 suggestions in the order NewPipe gives them, and an empty list on any
     * failure.
     */
    fun getSearchSuggestions(query: String): List<String> {
        return try {
            // Blank queries are rejected, but the length test uses the untrimmed text, so " a"
            // (length 2) gets through and is sent.
            if (query.trim().isEmpty() || query.length < 2) return emptyList()

            println("NewPipe: Getting suggestions for query: '$query'")
            initialize()
            val extractor = ServiceList.YouTube.getSuggestionExtractor()
            println("NewPipe: Fetching suggestions...")
            val suggestions = extractor.suggestionList(query)
            println("NewPipe: Received ${suggestions.size} suggestions")
            suggestions.take(8)
        } catch (e: Exception) {
            println("NewPipe: Suggestions failed: ${e.message}")
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Returns tracks only from the first results page. An empty list means either no stream
     * results or a failure anywhere, including initialization.
     */
    fun searchOnlineAudio(query: String, audioType: String = "all"): List<AudioTrack> {
        return try {
            println("NewPipe: Search started for query: '$query', type: '$audioType'")
            initialize()

            // The type only appends a keyword to the query text; results are not filtered by type
            // afterwards. An unknown type, including the default "all", sends the query unchanged.
            val enhancedQuery = when (audioType) {
                "songs" -> "$query song audio"
                "artists" -> "$query artist"
                "albums" -> "$query album"
                "playlists" -> "$query playlist"
                else -> query
            }

            println("NewPipe: Enhanced query: '$enhancedQuery'")
            println("NewPipe: Getting YouTube service...")

            val extractor = ServiceList.YouTube.getSearchExtractor(enhancedQuery)
            println("NewPipe: Fetching search page...")
            extractor.fetchPage()

            println("NewPipe: Items count: ${extractor.initialPage.items.size}")

            val tracks = mutableListOf<AudioTrack>()
            // Only StreamInfoItem results become tracks; channel, playlist and other item types
            // are skipped without a log entry.
            extractor.initialPage.items.forEachIndexed { index, item ->
                println("NewPipe: Processing item $index: ${item.javaClass.simpleName}")
                when (item) {
                    is StreamInfoItem -> {
                        // A failure on one item drops only that item, and the rest of the page is
                        // still processed.
                        try {
                            println("NewPipe: StreamInfoItem found: ${item.name}")

                            val track = AudioTrack(
                                trackId = extractVideoId(item.url),
                                title = cleanTitle(item.name),
                                artist = item.uploaderName ?: "Mp3Juice",
                                album = "Single",
                                coverUrl = getBestThumbnail(item.thumbnails),
                                duration = item.duration,
                                viewCount = item.viewCount,
                                uploadDate = item.uploadDate?.offsetDateTime()?.toString()
                            )

                            tracks.add(track)
                            println("NewPipe: Added track: ${track.title}")

                        } catch (e: Exception) {
                            println("NewPipe: Error processing item: ${e.message}")
                            e.printStackTrace()
                        }
                    }
                }
            }

            println("NewPipe: Search completed. Found ${tracks.size} tracks")
            tracks
        } catch (e: Exception) {
            println("NewPipe: Search failed with exception: ${e.message}")
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Get audio stream info, retrying failed requests up to MAX_RETRIES attempts
     * with a delay that grows with each attempt.
     */
    fun getAudioStreamInfo(trackId: String): AudioStreamInfo? {
        return getAudioStreamInfoWithRetry(trackId, 0)
    }

    /**
     * Internal method that implements retry logic for getAudioStreamInfo.
     * Retries on failure or when no audio streams were found.
     */
    private fun getAudioStreamInfoWithRetry(trackId: String, attempt: Int): AudioStreamInfo? {
        val startTime = System.currentTimeMillis()
        try {
            // attempt is zero-based, so the log shows it plus one out of MAX_RETRIES.
            println("NewPipe: [PERF] Starting getAudioStreamInfo for trackId: $trackId (attempt ${attempt + 1}/${MAX_RETRIES})")
            val initStartTime = System.currentTimeMillis()
            initialize()
            println("NewPipe: [PERF] Initialize took ${System.currentTimeMillis() - initStartTime}ms")

            val url = "https://www.youtube.com/watch?v=$trackId"
            println("NewPipe: [PERF] Getting stream extractor for URL: $url")
            val extractorStartTime = System.currentTimeMillis()
            val extractor = ServiceList.YouTube.getStreamExtractor(url)
            println("NewPipe: [PERF] Stream extractor created in ${System.currentTimeMillis() - extractorStartTime}ms")

            println("NewPipe: [PERF] Starting fetchPage...")
            val fetchStartTime = System.currentTimeMillis()
            extractor.fetchPage()
            println("NewPipe: [PERF] fetchPage completed in ${System.currentTimeMillis() - fetchStartTime}ms")

            println("NewPipe: [PERF] Extracting audio streams...")
            val streamStartTime = System.currentTimeMillis()
            val audioStreams = extractor.audioStreams
            println("NewPipe: [PERF] Found ${audioStreams.size} audio streams")

            // Streams are sorted by average bitrate, highest first, before mapping;
            // getBestAudioStream relies on this order when it picks the first stream of a format.
            // A stream with no content URL is kept with an empty url.
            val audioStreamData = audioStreams.sortedByDescending { it.averageBitrate }.map { stream ->
                println("NewPipe: [PERF] Processing audio stream: format=${stream.format?.name}, bitrate=${stream.averageBitrate}")
                AudioStreamData(
                    url = stream.content ?: "",
                    format = stream.format?.name ?: "unknown",
                    bitrate = stream.bitrate,
                    averageBitrate = stream.averageBitrate,
                    sampleRate = null
                )
            }
            println("NewPipe: [PERF] Audio streams processed in ${System.currentTimeMillis() - streamStartTime}ms")

            println("NewPipe: [PERF] Extracting related audio tracks...")
            val relatedStartTime = System.currentTimeMillis()

            // Takes at most the first 10 related entries that are streams. A null related-items
            // result gives an empty list instead of failing the lookup.
            val relatedAudio = extractor.relatedItems?.items
                ?.filterIsInstance<StreamInfoItem>()
                ?.take(10)
                ?.map { item ->
                    AudioTrack(
                        trackId = extractVideoId(item.url),
                        title = cleanTitle(item.name),
                        artist = item.uploaderName ?: "Mp3Juice",
                        album = "Single",
                        coverUrl = getBestThumbnail(item.thumbnails),
                        duration = item.duration,
                        viewCount = item.viewCount,
                        uploadDate = item.uploadDate?.offsetDateTime()?.toString()
                    )
                } ?: emptyList()

            println("NewPipe: [PERF] Related audio tracks extracted in ${System.currentTimeMillis() - relatedStartTime}ms (found ${relatedAudio.size} items)")

            val title = cleanTitle(extractor.name)
            val artist = extractor.uploaderName ?: "Mp3Juice"
            val cover = getBestThumbnail(extractor.thumbnails)
            val duration = extractor.length
            // A missing description becomes "" so the result never holds a null there.
            val description = extractor.description?.content ?: ""

            val result = AudioStreamInfo(
                trackId = trackId,
                title = title,
                artist = artist,
                album = "Single",
                coverUrl = cover,
                duration = duration,
                description = description,
                audioStreams = audioStreamData,
                relatedAudio = relatedAudio
            )

            val totalTime = System.currentTimeMillis() - startTime
            println("NewPipe: [PERF] TOTAL getAudioStreamInfo completed in ${totalTime}ms")
            println("NewPipe: [PERF] Successfully extracted ${audioStreamData.size} audio streams and ${relatedAudio.size} related tracks")

            // If no audio streams found, retry while attempts are left
            if (audioStreamData.isEmpty()) {
                println("NewPipe: No audio streams found, will retry if possible")
                if (attempt < MAX_RETRIES - 1) {
                    Thread.sleep(INITIAL_RETRY_DELAY_MS * (attempt + 1))
                    return getAudioStreamInfoWithRetry(trackId, attempt + 1)
                }
            }

            return result
        } catch (e: Exception) {
            val elapsedTime = System.currentTimeMillis() - startTime
            println("NewPipe: [PERF] FAILED getAudioStreamInfo after ${elapsedTime}ms with error: ${e.message}")
            e.printStackTrace()

            // Retry logic for failed requests
            if (attempt < MAX_RETRIES - 1) {
                val delay = INITIAL_RETRY_DELAY_MS * (attempt + 1)
                println("NewPipe: Retrying after ${delay}ms...")
                Thread.sleep(delay)
                return getAudioStreamInfoWithRetry(trackId, attempt + 1)
            }

            return null
        }
    }

    /**
     * Returns null only when the list is empty. Otherwise format preference beats bitrate: the
     * first stream named opus, then m4a, then webm (case ignored) wins, and because the list is
     * pre-sorted that is the highest average bitrate of that format.
     */
    fun getBestAudioStream(streamInfo: AudioStreamInfo): AudioStreamData? {
        if (streamInfo.audioStreams.isEmpty()) return null

        val formats = listOf("opus", "m4a", "webm")
        for (format in formats) {
            val stream = streamInfo.audioStreams.find { it.format.equals(format, ignoreCase = true) }
            if (stream != null) return stream
        }

        // Reached only when no preferred format exists; it compares average bitrate and falls back
        // to the plain bitrate when that is null.
        return streamInfo.audioStreams.maxByOrNull { it.averageBitrate ?: it.bitrate }
    }
}
