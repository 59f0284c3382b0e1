/*
 * Fetches one resource as a set of byte ranges in parallel. Each range goes into its own temp
 * file, and the caller's list receives those files in range order so it can join them afterwards.
 * downloadChunks starts every range on the IO dispatcher before it waits for any of them. It then
 * awaits them in start order, reporting progress and throwing at the first failed range.
 * ChunkDownloadCoordinator only holds the arguments and hands them to downloadChunks together with
 * the scope it runs in.
 */
package app.download2

import android.util.Log
import app.download.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

suspend fun downloadChunks(
    scope: CoroutineScope,
    chunkCount: Int,
    chunkSize: Long,
    totalSize: Long,
    directory: File,
    chunkFiles: MutableList<File>,
    deferreds: MutableList<Deferred<Boolean>>,
    onProgress: (Long, Long) -> Unit,
    downloader: DownloadManager,
    songUrl: String
) {
    repeat(chunkCount) { i ->
        val start = i * chunkSize
        // With totalSize 10, chunkCount 3 and chunkSize 3, the ranges are 0-2, 3-5 and 6-9, so the
        // last range also takes the leftover byte.
        val end = if (i == chunkCount - 1) totalSize - 1 else start + chunkSize - 1
        // Names depend only on the index, so reusing a directory overwrites older chunk files.
        val chunkFile = File(directory, "chunk_$i.tmp")
        chunkFiles.add(chunkFile)

        // Each child runs in the caller's scope; a range failure comes back as false, not as an
        // exception.
        val deferred = scope.async(Dispatchers.IO) {
            downloadChunk(downloader, songUrl, start, end, chunkFile)
        }
        deferreds.add(deferred)
    }

    deferreds.forEachIndexed { index, deferred ->
        val success = deferred.await()
        // Ranges after the failed one are not awaited here.
        if (!success) throw Exception("Chunk download failed")
        // Earlier chunks are full, and the last one, which takes the remainder, reports totalSize.
        onProgress(if (index == chunkCount - 1) totalSize else (index + 1) * chunkSize, totalSize)
        Log.d("DownloadManager", "✅ Chunk ${index + 1}/$chunkCount completed")
    }
}

fun downloadChunk(
    downloader: DownloadManager,
    songUrl: String,
    start: Long,
    end: Long,
    outputFile: File
): Boolean {
    val connection = URL(songUrl).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "GET"
        // Both ends of an HTTP byte range are inclusive, which is why end is start plus size minus
        // one.
        connection.setRequestProperty("Range", "bytes=$start-$end")
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        connection.connect()

        val responseCode = connection.responseCode
        // Only 206 counts as success. A server that ignores Range answers 200 with the whole body,
        // and that is reported as failure rather than written as this chunk.
        if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
            FileOutputStream(outputFile).use { fos ->
                connection.inputStream.use { inputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        fos.write(buffer, 0, bytesRead)
                    }
                }
            }
            return true
        } else {
            Log.e("DownloadManager", "Unexpected response code: $responseCode for range $start-$end")
            return false
        }
    } catch (e: Exception) {
        Log.e("DownloadManager", "Error downloading chunk $start-$end: ${e.message}")
        return false
    } finally {
        // Runs on every path, including the early returns.
        connection.disconnect()
    }
}

/**
 * The state of one chunked download; DownloadManager.downloadInChunks runs its body inside
 * runBlocking, so every chunk is awaited before the merge.
 */
class ChunkDownloadCoordinator(
    private val chunkCount: Int,
    private val chunkSize: Long,
    private val totalSize: Long,
    private val tempDir: File,
    private val tempFiles: MutableList<File>,
    @Suppress("UNUSED_PARAMETER") exceptions: MutableList<Exception>,
    private val onProgress: (Long, Long) -> Unit,
    private val downloader: DownloadManager,
    private val url: String
) {
    /**
     * The extension receiver makes the chunk coroutines children of the scope this is called in.
     */
    suspend fun CoroutineScope.executeCoroutineBody() {
        downloadChunks(this, chunkCount, chunkSize, totalSize, tempDir, tempFiles, mutableListOf(), onProgress, downloader, url)
    }
}
