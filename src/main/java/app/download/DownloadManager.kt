/*
 * Downloads a remote audio file into shared music storage and returns where it ended up.
 * downloadFile picks a MediaStore entry on Android 10 and later or a plain file under the public
 * Music directory before that, then passes the open stream to downloadWithRanges.
 * downloadWithRanges probes the server with a HEAD request and tries parallel ranged downloads
 * through downloadInChunks, falling back to the single-connection downloadSimple. downloadInChunks
 * has a coordinator fill per-chunk temp files in the cache directory, then copies them into the
 * output stream in list order. The same class also acts as a SQLite open-helper factory and wraps
 * package-manager and instant-app lookups on its stored Context.
 */
package app.download

import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.download2.ChunkDownloadCoordinator
import com.elrotia.cc.mp3musicdownloader.app.com.AppMainActivity
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.gms.common.wrappers.InstantApps
import dbimpl.DefaultOpenHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking

/**
 * The single stored Context is what every instance method reads: cacheDir for chunk files,
 * packageManager for lookups, and the context handed to the open helper.
 */
class DownloadManager(val context: Context) : SupportSQLiteOpenHelper.Factory {

    constructor(context: AppMainActivity) : this(context as Context)
    
    companion object {
        // The manager is passed in rather than used as the receiver, so this static Java entry
        // point can reach both its Context (for the content resolver) and downloadWithRanges. It
        // returns an absolute path when one can be read, otherwise the content URI string, and on
        // any failure it removes the partial entry or file and rethrows.
        @JvmStatic
        @Throws(Exception::class)
        fun downloadFile(context: DownloadManager, url: String, fileName: String): String {
            Log.d("DownloadManager", "downloadFile called - URL: $url, FileName: $fileName")
            // RELATIVE_PATH and IS_PENDING are only available from API 29, so older versions write
            // straight to a File instead.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.d("DownloadManager", "Using MediaStore API (Android 10+)")
                val contentValues = ContentValues().apply {
                    put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg")
                    put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Mp3Juice")
                    // A pending row stays hidden from other apps until the update after the
                    // download clears the flag.
                    put(MediaStore.Audio.Media.IS_PENDING, 1)
                }
                
                val resolver = context.context.contentResolver
                val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
                
                if (uri != null) {
                    Log.d("DownloadManager", "MediaStore URI created: $uri")
                    try {
                        // A null stream is turned into an exception so the catch below still
                        // deletes the row that was just inserted.
                        val outputStream = resolver.openOutputStream(uri)
                            ?: throw Exception("Failed to open output stream")
                        Log.d("DownloadManager", "\ud83d\ude80 Starting enhanced parallel download...")
                        val startTime = System.currentTimeMillis()
                        
                        // use closes the stream before the pending flag is cleared, so the entry
                        // is published only after writing has finished.
                        outputStream.use { stream ->
                            context.downloadWithRanges(url, stream) { downloaded, total ->
                                if (total > 0) {
                                    // Computed in Long, so large sizes do not overflow; for
                                    // example 5,242,880 of 10,485,760 gives 50 and is logged,
                                    // while 3,000,000 of 10,485,760 gives 28 and is skipped.
                                    val progress = (downloaded * 100 / total).toInt()
                                    // Log progress at 25% intervals
                                    if (progress % 25 == 0 && progress > 0) {
                                        Log.d("DownloadManager", "\ud83d\udcca Download progress: $progress% (${downloaded / 1024 / 1024}MB / ${total / 1024 / 1024}MB)")
                                    }
                                }
                            }
                        }
                        
                        val elapsed = System.currentTimeMillis() - startTime
                        Log.d("DownloadManager", "\u2705 Download completed in ${elapsed / 1000.0}s")
                        
                        // Clearing drops the name, MIME type and path so the update below changes
                        // only IS_PENDING.
                        contentValues.clear()
                        contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0)
                        resolver.update(uri, contentValues, null, null)
                        
                        // When the cursor is null or has no row, the code falls through and
                        // returns the URI string instead of a path.
                        val projection = arrayOf(MediaStore.Audio.Media.DATA)
                        val cursor = resolver.query(uri, projection, null, null, null)
                        cursor?.use {
                            if (it.moveToFirst()) {
                                val columnIndex = it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
                                val filePath = it.getString(columnIndex)
                                Log.d("DownloadManager", "File saved successfully: $filePath")
                                // use is inline, so this returns from downloadFile itself and the
                                // cursor is still closed.
                                return filePath
                            }
                        }
                        Log.d("DownloadManager", "File saved successfully: $uri")
                        uri.toString()
                    } catch (e: Exception) {
                        // Removes the half-written row, then rethrows the original exception to
                        // the caller.
                        resolver.delete(uri, null, null)
                        Log.e("DownloadManager", "Error during download: ${e.message}", e)
                        throw e
                    }
                } else {
                    Log.e("DownloadManager", "Failed to create MediaStore entry")
                    throw Exception("Failed to create MediaStore entry")
                }
            } else {
                Log.d("DownloadManager", "Using public Music directory (Android 9 and below)")
                // Files go into a fixed subfolder of the public Music directory; fileName is used
                // as given.
                val musicDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Mp3Juice")
                Log.d("DownloadManager", "Target directory: ${musicDir.absolutePath}")
                
                if (!musicDir.exists()) {
                    // The mkdirs result is only logged; if the directory is still missing, the
                    // FileOutputStream below throws and the catch handles it.
                    val mkdirResult = musicDir.mkdirs()
                    Log.d("DownloadManager", "Directory created: $mkdirResult")
                } else {
                    Log.d("DownloadManager", "Directory already exists")
                }
                
                val file = File(musicDir, fileName)
                Log.d("DownloadManager", "Output file path: ${file.absolutePath}")
                
                try {
                    Log.d("DownloadManager", "\ud83d\ude80 Starting enhanced parallel download...")
                    val startTime = System.currentTimeMillis()
                    
                    // FileOutputStream replaces any existing file with the same name.
                    FileOutputStream(file).use { outputStream ->
                        context.downloadWithRanges(url, outputStream) { downloaded, total ->
                            // Progress callback - log at 25% intervals
                            if (total > 0) {
                                val progress = (downloaded * 100 / total).toInt()
                                if (progress % 25 == 0 && progress > 0) {
                                    Log.d("DownloadManager", "\ud83d\udcca Download progress: $progress% (${downloaded / 1024 / 1024}MB / ${total / 1024 / 1024}MB)")
                                }
                            }
                        }
                    }
                    
                    val elapsed = System.currentTimeMillis() - startTime
                    Log.d("DownloadManager", "\u2705 Download completed in ${elapsed / 1000.0}s")
                    Log.d("DownloadManager", "File saved successfully: ${file.absolutePath}")
                    file.absolutePath
                } catch (e: Exception) {
                    Log.e("DownloadManager", "Error during download: ${e.message}", e)
                    // Deletes the partial file so a failed download leaves nothing behind before
                    // the error is rethrown.
                    if (file.exists()) {
                        file.delete()
                    }
                    throw e
                }
            }
        }

        // Uses one connection and copies the body in 8 KB reads, reporting the running byte count
        // after each read. The caller's stream is written to but not closed here.
        @JvmStatic
        @Throws(IOException::class)
        fun downloadSimple(url: String, outputStream: OutputStream, onProgress: (Long, Long) -> Unit) {
            Log.d("DownloadManager", "\ud83d\udce5 Using simple single-threaded download")
            
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000
                readTimeout = 30000
            }
            
            try {
                connection.connect()
                // This is -1 when the server sends no length. It is passed on unchanged, and the
                // callbacks in downloadFile skip logging when total is not positive.
                val contentLength = connection.contentLengthLong
                Log.d("DownloadManager", "Content length: $contentLength bytes")
                
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytesRead = 0L
                    
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead
                        onProgress(totalBytesRead, contentLength)
                    }
                    
                    Log.d("DownloadManager", "Simple download complete! Total bytes: $totalBytesRead")
                }
            } finally {
                // The finally block disconnects even when connecting or reading throws.
                connection.disconnect()
            }
        }
    }
    
    /**
     * Tries ranged parallel downloads only when a HEAD probe reports both a positive length and
     * byte ranges. Otherwise, or after every chunk count has failed, it falls back to
     * downloadSimple. Exceptions from the chunk attempts are only logged.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun downloadWithRanges(url: String, outputStream: OutputStream, onProgress: (Long, Long) -> Unit) {
        Log.d("DownloadManager", "\ud83d\ude80 Starting parallel chunking download")
        
        // Check if the server supports range requests
        var contentLength = -1L
        var supportsRanges = false
        
        val connection = URL(url).openConnection() as HttpURLConnection
        
        try {
            // HEAD returns the headers without the body, so the probe costs no content bytes.
            connection.requestMethod = "HEAD" // Use HEAD to get headers without downloading content
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.connect()
            contentLength = connection.contentLengthLong
            val acceptRanges = connection.getHeaderField("Accept-Ranges")
            supportsRanges = acceptRanges?.equals("bytes", ignoreCase = true) == true
            Log.d("DownloadManager", "Server capabilities - Content-Length: $contentLength, Accept-Ranges: $acceptRanges")
        } catch (e: Exception) {
            Log.e("DownloadManager", "Failed to check server capabilities: ${e.message}")
            contentLength = -1L
            supportsRanges = false
        } finally {
            connection.disconnect()
        }
        
        // Both checks are needed: chunk sizes are derived by dividing contentLength, and the
        // chunked path depends on the server honouring byte ranges.
        if (contentLength > 0 && supportsRanges) {
            Log.d("DownloadManager", "\u2705 Server supports range requests. Content length: $contentLength bytes")
            
            // Try parallel chunking with fallback to simple download on failure
            val chunkVariations = listOf(8, 4, 3)
            
            // Tries 8, then 4, then 3 chunks, and the first success returns. Each failure except
            // the last is followed by a 500 ms pause.
            for (chunkCount in chunkVariations) {
                try {
                    Log.d("DownloadManager", "\ud83d\udd04 Attempting download with $chunkCount parallel chunks")
                    downloadInChunks(url, outputStream, contentLength, chunkCount, onProgress)
                    Log.d("DownloadManager", "\u2705 Successfully downloaded with $chunkCount parallel chunks")
                    return // Success! Exit the method
                } catch (e: Exception) {
                    Log.e("DownloadManager", "\u274c Failed with $chunkCount chunks: ${e.message}")
                    if (chunkCount == chunkVariations.last()) {
                        // All variations failed, fall through to simple download
                        Log.d("DownloadManager", "\u26a0\ufe0f All parallel attempts failed, falling back to simple download")
                    } else {
                        // Wait a bit before trying next variation
                        Thread.sleep(500)
                    }
                }
            }
            
            // All chunk variations failed, use simple download
            try {
                // Only this final failure reaches the caller; the earlier chunk errors were logged
                // and discarded.
                downloadSimple(url, outputStream, onProgress)
            } catch (e2: Exception) {
                Log.e("DownloadManager", "\u274c Simple download also failed: ${e2.message}")
                throw e2 // If even simple download fails, throw the error
            }
        } else {
            Log.d("DownloadManager", "\u26a0\ufe0f Server doesn't support range requests or unknown size, falling back to simple download")
            downloadSimple(url, outputStream, onProgress)
        }
    }
    
    /**
     * chunkSize comes from integer division, so the logged size is approximate: 10,000,003 bytes
     * over 4 chunks gives 2,500,000 with 3 bytes left over. tempFiles and exceptions are shared
     * lists that the coordinator fills.
     */
    @Throws(IOException::class)
    fun downloadInChunks(url: String, outputStream: OutputStream, totalSize: Long, chunkCount: Int, onProgress: (Long, Long) -> Unit) {
        val chunkSize = totalSize / chunkCount
        val tempFiles = mutableListOf<File>()
        val exceptions = mutableListOf<Exception>()
        
        try {
            // Create temporary directory for chunks
            val tempDir = File(context.cacheDir, "download_chunks_${System.currentTimeMillis()}")
            tempDir.mkdirs()
            
            Log.d("DownloadManager", "\ud83d\udce6 Splitting into $chunkCount chunks of ~${chunkSize / 1024}KB each")
            
            // Download the chunks into temporary files
            val coordinator = ChunkDownloadCoordinator(chunkCount, chunkSize, totalSize, tempDir, tempFiles, exceptions, onProgress, this, url)
            
            // Use runBlocking to wait for all coroutines to complete
            runBlocking {
                with(coordinator) {
                    executeCoroutineBody()
                }
            }
            
            // Merge all chunks in order
            Log.d("DownloadManager", "\ud83d\udd17 Merging chunks...")
            // Bytes are written in tempFiles order, so that list's order decides the order of the
            // output.
            tempFiles.forEach { file ->
                FileInputStream(file).use { input ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }
            }
            
            Log.d("DownloadManager", "\u2705 Chunks merged successfully")
            
            // Clean up temporary files
            tempFiles.forEach { it.delete() }
            // A directory can only be deleted once it is empty, which is why the files are deleted
            // first.
            tempDir.delete()
            
        } catch (e: Exception) {
            // Clean up on error
            tempFiles.forEach { if (it.exists()) it.delete() }
            // Rethrowing lets downloadWithRanges move on to the next chunk count or to the simple
            // download.
            throw e
        }
    }

    /**
     * Checks the supplied configuration, then builds a new one with this manager's Context and the
     * no-backup directory turned on, and hands its fields to DefaultOpenHelper. The context from
     * the supplied configuration is not used.
     */
    override fun create(sqliteConfig: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val databaseName = sqliteConfig.name
        val callback = sqliteConfig.callback
            ?: throw IllegalArgumentException("Must set a callback to create the configuration.")
        if (context == null) {
            throw IllegalArgumentException(
                "Must set a non-null context to create the configuration."
            )
        }
        // isEmpty rejects both a null name and an empty one.
        if (TextUtils.isEmpty(databaseName)) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory."
            )
        }

        // A new configuration is built from this context, name and callback with the no-backup
        // directory, then unpacked into DefaultOpenHelper.
        val config = SupportSQLiteOpenHelper.Configuration(context, databaseName, callback, true)
        return DefaultOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory)
    }

    /**
     * This is a thin wrapper that takes flags first, in the reverse of PackageManager's argument
     * order, and throws NameNotFoundException for a package that is not installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationInfo(flags: Int, packageName: String): ApplicationInfo {
        return context.packageManager.getApplicationInfo(packageName, flags)
    }

    /**
     * Same argument order and exception as getApplicationInfo, but returns the PackageInfo
     * instead.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo(flags: Int, packageName: String): PackageInfo {
        return context.packageManager.getPackageInfo(packageName, flags)
    }

    // Whether the app calling into this process is an instant app
    fun isCallerInstantApp(): Boolean {
        // When the caller shares this process's uid, the check applies to this app itself.
        // Otherwise, on Android O and later, the calling uid is mapped to a package name and
        // checked. Below O, or when no name is found, the result is false.
        val callingUid = Binder.getCallingUid()
        val myUid = android.os.Process.myUid()
        if (callingUid == myUid) {
            return InstantApps.isInstantApp(context)
        }
        if (PlatformVersion.isAtLeastO()) {
            // getNameForUid returns null for a uid that has no package, which falls through to
            // false.
            val nameForUid = context.packageManager.getNameForUid(Binder.getCallingUid())
            if (nameForUid != null) {
                return context.packageManager.isInstantApp(nameForUid)
            }
        }
        return false
    }
}
