/*
 * Receives player commands from Flutter on a method channel and applies them to the running
 * MediaPlayerService. The service is looked up through its static instance on every call, and the
 * handler changes both its playQueue and its ExoPlayer player so that the two keep the same order.
 * setupMethodChannel must run before any call arrives here. Each branch answers the Result, either
 * at once or, for setPlaylist and play, from a delayed retry on the main looper. Flutter maps
 * become MediaItems in createMediaItem, and the service is started or stopped through the held
 * Context.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Keeps the Context only to build Intents that start and stop MediaPlayerService; the retries for
 * setPlaylist and play go through mainHandler.
 */
class PlayerChannelHandler(
    private val context: Context
) {
    /**
     * Bound to the main looper, so the delayed retries and their Result replies run on the main
     * thread, as Flutter channel replies are expected to.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val CHANNEL_NAME = "com.elrotia.cc.mp3musicdownloader.app.com/media_player"
        private const val TAG = "PlayerChannelHandler"

        // Static entry point that forwards to the private handleMethodCall, so a call can be
        // dispatched to a given handler without the channel.
        @JvmStatic
        fun handleMethodCall(handler: PlayerChannelHandler, call: MethodCall, result: MethodChannel.Result) =
            handler.handleMethodCall(call, result)
    }

    /**
     * Until this registers handleMethodCall, the channel has no handler for these calls.
     */
    fun setupMethodChannel(channel: MethodChannel) {
        Log.d(TAG, "Setting up method channel")
        channel.setMethodCallHandler(this::handleMethodCall)
    }

    /**
     * Dispatches on the method name. When MediaPlayerService.instance is null, setPlaylist and
     * play retry once. Every other command that needs the service silently skips its work and
     * still replies success.
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Received method call: ${call.method}")
        when (call.method) {
            "initialize" -> {
                Log.d(TAG, "Initializing player service")
                // Replies true as soon as the start request is sent, which can be before the
                // service has set its instance; later calls cover that gap with a retry.
                startService()
                result.success(true)
                Log.d(TAG, "Service started successfully")
            }
            
            "setPlaylist" -> {
                Log.d(TAG, "setPlaylist called")
                // A missing items argument becomes an empty list, so the playlist is replaced with
                // nothing rather than the call failing.
                val itemsMap = call.argument<List<Map<String, Any>>>("items") ?: emptyList()
                Log.d(TAG, "Received ${itemsMap.size} items")
                
                // Maps without a string id or url, or that throw while being built, are dropped.
                // For example, three maps with one url missing give two items, so indices here can
                // differ from the list Flutter sent.
                val mediaItems = itemsMap.mapNotNull { itemMap ->
                    createMediaItem(itemMap).also { item ->
                        Log.d(TAG, "Created media item: ${item?.mediaMetadata?.title}")
                    }
                }
                Log.d(TAG, "Created ${mediaItems.size} media items")
                
                // If the service instance is missing, it is started and read again once after 500
                // ms, from the main looper, which stays free meanwhile to create the service. Only if
                // it is still null does the call fail with SERVICE_NULL.
                fun setPlaylistOn(service: MediaPlayerService?) {
                    if (service == null) {
                        Log.e(TAG, "MediaPlayerService still null after restart attempt!")
                        result.error("SERVICE_NULL", "Player service not initialized", null)
                    } else {
                        Log.d(TAG, "Setting queue and media items")
                        // The queue and the player get the same list in the same order, so an
                        // index names the same track in both. next, previous, removeFromQueue,
                        // addToQueue and playAtIndex all depend on that alignment.
                        service.playQueue.setQueue(mediaItems)
                        service.player.setMediaItems(mediaItems)
                        // After the items are replaced, prepare is needed for the player to begin
                        // loading them.
                        service.player.prepare()
                        Log.d(TAG, "Playlist set successfully")
                        result.success(null)
                    }
                }
                val service = MediaPlayerService.instance
                if (service == null) {
                    Log.w(TAG, "MediaPlayerService instance is null, restarting service...")
                    startService()
                    // Wait a bit for service to start
                    mainHandler.postDelayed({ setPlaylistOn(MediaPlayerService.instance) }, 500)
                } else {
                    setPlaylistOn(service)
                }
            }
            
            "play" -> {
                Log.d(TAG, "play() called")
                // As in setPlaylist, a missing service is started and read again once after 500 ms.
                fun playOn(service: MediaPlayerService?) {
                    if (service != null) {
                        service.player.play()
                        Log.d(TAG, "Play command sent to player")
                        result.success(null)
                    } else {
                        Log.e(TAG, "Play failed: service still null after restart")
                        result.error("SERVICE_NULL", "Player service not initialized", null)
                    }
                }
                val service = MediaPlayerService.instance
                if (service == null) {
                    Log.w(TAG, "Cannot play: MediaPlayerService instance is null, restarting service...")
                    startService()
                    mainHandler.postDelayed({ playOn(MediaPlayerService.instance) }, 500)
                } else {
                    playOn(service)
                }
            }
            
            "pause" -> {
                MediaPlayerService.instance?.player?.pause()
                result.success(null)
            }
            
            "stop" -> {
                MediaPlayerService.instance?.player?.stop()
                result.success(null)
            }
            
            "seekTo" -> {
                // The position comes as any Number because the channel may deliver an Int or a
                // Long, and a missing value means 0. For 90500 the log shows 90s, since the
                // integer division drops the 500 ms.
                val position = call.argument<Number>("position")?.toLong() ?: 0L
                val positionSec = position / 1000
                Log.d(TAG, "\ud83c\udfaf seekTo called with position: $position ms (${positionSec}s)")
                
                val service = MediaPlayerService.instance
                val player = service?.player
                if (player != null) {
                    val currentPos = player.currentPosition
                    val duration = player.duration
                    val isPlaying = player.isPlaying
                    Log.d(TAG, "Current position: $currentPos ms, Duration: $duration ms, isPlaying: $isPlaying")
                    
                    player.seekTo(position)
                    Log.d(TAG, "\u2705 Seek command executed")
                    
                    // Push the new position to Flutter right away
                    service?.eventChannel?.sendPosition(position, duration)
                    Log.d(TAG, "\ud83d\udccd Position update sent to Flutter: $position ms")
                } else {
                    Log.e(TAG, "\u274c Player is null, cannot seek")
                }
                // Replies success even when there was no player to seek.
                result.success(null)
            }
            
            "next" -> {
                val service = MediaPlayerService.instance
                // The queue, not the player, picks the target index; when next returns null the
                // player is not moved.
                service?.playQueue?.next()?.let { index ->
                    service?.player?.seekToDefaultPosition(index)
                }
                result.success(null)
            }
            
            "previous" -> {
                val service = MediaPlayerService.instance
                service?.playQueue?.previous()?.let { index ->
                    service?.player?.seekToDefaultPosition(index)
                }
                result.success(null)
            }
            
            "setVolume" -> {
                // A missing volume means full volume, 1.0.
                val volume = (call.argument<Double>("volume")?.toFloat() ?: 1f)
                MediaPlayerService.instance?.player?.volume = volume
                result.success(null)
            }
            
            "addToQueue" -> {
                // Only a well-formed item is added, at the end of both the queue and the player,
                // which keeps their indices aligned.
                val itemMap = call.argument<Map<String, Any>>("item")
                if (itemMap != null) {
                    val item = createMediaItem(itemMap)
                    if (item != null) {
                        val service = MediaPlayerService.instance
                        service?.playQueue?.append(item)
                        service?.player?.addMediaItem(item)
                    }
                }
                result.success(null)
            }
            
            "removeFromQueue" -> {
                // A missing index becomes -1 and is ignored; otherwise the same position is
                // removed from both the queue and the player.
                val index = call.argument<Int>("index") ?: -1
                if (index >= 0) {
                    val service = MediaPlayerService.instance
                    service?.playQueue?.removeAt(index)
                    service?.player?.removeMediaItem(index)
                }
                result.success(null)
            }
            
            "setRepeatMode" -> {
                // The same int goes to the queue and to ExoPlayer's repeatMode.
                val mode = call.argument<Int>("mode") ?: Player.REPEAT_MODE_OFF
                val service = MediaPlayerService.instance
                service?.playQueue?.setRepeatMode(mode)
                service?.player?.repeatMode = mode
                result.success(null)
            }
            
            "setShuffleMode" -> {
                // Only playQueue is told about shuffle; the player's own shuffle setting is not
                // changed here.
                val enabled = call.argument<Boolean>("enabled") ?: false
                MediaPlayerService.instance?.playQueue?.setShuffleEnabled(enabled)
                result.success(null)
            }
            
            "playAtIndex" -> {
                // A missing index means the first item. The queue and the player both move to that
                // item, and playback starts.
                val index = call.argument<Int>("index") ?: 0
                val service = MediaPlayerService.instance
                service?.playQueue?.setCurrentIndex(index)
                service?.player?.seekToDefaultPosition(index)
                service?.player?.play()
                result.success(null)
            }
            
            "dispose" -> {
                // Stops the service only; the channel keeps this handler, so a later initialize
                // can start it again.
                stopService()
                result.success(null)
            }
            
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Builds a MediaItem from a Flutter map. The id and url are required and give null when they
     * are absent or not strings. Title, artist and album fall back to defaults, and artworkUrl is
     * optional. Any exception while building is logged and also gives null.
     */
    private fun createMediaItem(map: Map<String, Any>): MediaItem? {
        return try {
            val id = map["id"] as? String ?: return null
            val title = map["title"] as? String ?: "Unknown"
            val artist = map["artist"] as? String ?: "Unknown Artist"
            val album = map["album"] as? String ?: ""
            val url = map["url"] as? String ?: return null
            val artworkUrl = map["artworkUrl"] as? String
            
            Log.d(TAG, "Creating media item:")
            Log.d(TAG, "  ID: $id")
            Log.d(TAG, "  Title: $title")
            Log.d(TAG, "  Artist: $artist")
            Log.d(TAG, "  URL: $url")
            
            val metadata = MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(artist)
                .setAlbumTitle(album)
                .apply {
                    // Artwork is set only when artworkUrl is a string; otherwise the metadata has
                    // no artwork URI.
                    artworkUrl?.let { setArtworkUri(Uri.parse(it)) }
                }
                .build()

            MediaItem.Builder()
                .setMediaId(id)
                .setUri(url)
                .setMediaMetadata(metadata)
                .build()
        } catch (e: Exception) {
            Log.e(TAG, "Error creating media item", e)
            null
        }
    }

    /**
     * From Android O on, the service is started with startForegroundService, which obliges it to
     * call startForeground soon after. Earlier versions use a plain startService.
     */
    private fun startService() {
        Log.d(TAG, "Starting MediaPlayerService")
        val serviceIntent = Intent(context, MediaPlayerService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
            Log.d(TAG, "Started as foreground service (Android O+)")
        } else {
            context.startService(serviceIntent)
            Log.d(TAG, "Started as regular service")
        }
    }

    /**
     * Targets the same component that startService starts.
     */
    private fun stopService() {
        val serviceIntent = Intent(context, MediaPlayerService::class.java)
        context.stopService(serviceIntent)
    }
}
