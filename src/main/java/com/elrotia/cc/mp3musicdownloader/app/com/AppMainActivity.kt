/*
 * Entry activity that wires every Flutter channel when the engine is set up, and answers two
 * requests itself: the permission result and the media store audio list. configureFlutterEngine
 * builds the handlers and keeps some of them in fields. onRequestPermissionsResult completes the
 * Result parked in pendingCallback. The local audio, online audio, metadata and country channels
 * share MainChannelHandler, told apart by the kinds 0 to 3 passed with the activity.
 */
package com.elrotia.cc.mp3musicdownloader.app.com

import android.content.pm.PackageManager
import android.provider.MediaStore

import app.adapter.MultiplexAdapter
import app.channel.MainChannelHandler
import app.download.DownloadManager
import app.download2.DownloadBridge
import audiotrim.AudioTrimChannelHandler
import com.elrotia.cc.mp3musicdownloader.app.com.newpipe.NewPipeChannelHandler
import com.elrotia.cc.mp3musicdownloader.app.com.player.PlayerChannelHandler
import com.elrotia.cc.mp3musicdownloader.app.com.player.PlayerEventHandler

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * The start: creates every channel handler and registers it on its channel, and holds what
 * MainChannelHandler reads.
 */
class AppMainActivity : FlutterActivity() {
    companion object {
        /**
         * Namespace for every channel name built here; Dart has to use the same strings, for
         * example PREFIX + "/download".
         */
        private const val PREFIX = "com.elrotia.cc.mp3musicdownloader.app.com"

        /**
         * Trims, then upper-cases, so " fr " gives "FR" and a blank string gives null; JvmStatic
         * lets Java call it without going through Companion.
         */
        @JvmStatic
        fun toUpperTrimmedOrNull(value: String): String? =
            value.trim().uppercase().ifEmpty { null }
    }

    /** The request code of the audio permission request. */
    val requestCode = 1001

    /** The call that waits for the user's answer to the permission request. */
    var pendingCallback: MethodChannel.Result? = null

    /**
     * Null until configureFlutterEngine runs; it wraps the online audio channel.
     */
    var channelHandler: NewPipeChannelHandler? = null

    /**
     * Null until configureFlutterEngine runs.
     */
    var playerHelper: PlayerChannelHandler? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // super runs first so the engine is set up before any channel is registered on its
        // messenger.
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "$PREFIX/local_audio").setMethodCallHandler(MainChannelHandler(this, 0))
        // This one channel object is handled by MainChannelHandler kind 1 and is also handed to
        // NewPipeChannelHandler.
        val onlineAudio = MethodChannel(messenger, NewPipeChannelHandler.CHANNEL_NAME)
        onlineAudio.setMethodCallHandler(MainChannelHandler(this, 1))
        channelHandler = NewPipeChannelHandler(onlineAudio)
        MethodChannel(messenger, "$PREFIX/metadata").setMethodCallHandler(MainChannelHandler(this, 2))
        MethodChannel(messenger, "$PREFIX/country").setMethodCallHandler(MainChannelHandler(this, 3))
        MethodChannel(messenger, "$PREFIX/download").setMethodCallHandler(DownloadBridge(DownloadManager(this)))
        // The trim handler is reached through MultiplexAdapter with kind 0, not registered
        // directly.
        MethodChannel(messenger, "$PREFIX/audio_trim").setMethodCallHandler(MultiplexAdapter(AudioTrimChannelHandler(), 0))
        playerHelper = PlayerChannelHandler(this).also {
            it.setupMethodChannel(MethodChannel(messenger, PlayerChannelHandler.CHANNEL_NAME))
        }
        EventChannel(messenger, PlayerEventHandler.CHANNEL_NAME).setStreamHandler(PlayerEventHandler.getInstance())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers that carry any other request code are left alone, so only the request made with
        // requestCode settles the pending call.
        if (requestCode == this.requestCode) {
            // Answered once, then cleared, so a later answer finds no callback.
            pendingCallback?.success(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pendingCallback = null
        }
    }

    /** Answers one map per music file in the media store, or an error when the query fails. */
    fun queryAudioFiles(result: MethodChannel.Result) {
        // The column order here fixes the cursor indexes 0 to 6 read below.
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE
        )
        try {
            val audios = mutableListOf<Map<String, Any?>>()
            // Only rows flagged as music are returned, sorted by title; a null cursor leaves the
            // list empty, and the call still succeeds with that empty list.
            contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                "${MediaStore.Audio.Media.IS_MUSIC} != 0",
                null,
                "${MediaStore.Audio.Media.TITLE} ASC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    audios.add(mapOf(
                        "id" to cursor.getLong(0),
                        "title" to cursor.getString(1),
                        "artist" to cursor.getString(2),
                        "album" to cursor.getString(3),
                        "duration" to cursor.getLong(4),
                        "filePath" to cursor.getString(5),
                        "size" to cursor.getLong(6)
                    ))
                }
            }
            result.success(audios)
        } catch (e: Exception) {
            // Any failure answers once, with the exception text after a fixed prefix.
            result.error("QUERY_ERROR", "Failed to query audio files: ${e.message}", null)
        }
    }
}
