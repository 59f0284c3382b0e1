/*
 * Sends player events to Flutter over an event channel, each as a map whose type key names the
 * event. One shared instance comes from getInstance. onListen stores the sink that Flutter
 * provides, and onCancel or dispose clear it. Every send method builds its map and hands it to the
 * sink only while one is set, so events sent with no listener are dropped, not queued.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.util.Log

import com.google.android.exoplayer2.MediaItem

import io.flutter.plugin.common.EventChannel

class PlayerEventHandler : EventChannel.StreamHandler {
    companion object {
        const val CHANNEL_NAME = "com.elrotia.cc.mp3musicdownloader.app.com/media_player_events"
        private const val TAG = "PlayerEventHandler"
        
        /**
         * Volatile, together with the synchronized second check in getInstance, means only one
         * handler is created even when threads race, and every thread sees it.
         */
        @Volatile
        private var instance: PlayerEventHandler? = null

        fun getInstance(): PlayerEventHandler {
            return instance ?: synchronized(this) {
                instance ?: PlayerEventHandler().also { instance = it }
            }
        }
    }

    /**
     * Null until Flutter listens and again after cancel or dispose; each send checks it with a
     * safe call.
     */
    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        this.eventSink = eventSink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Position and duration are passed through as given, in milliseconds when called from the
     * seekTo handler.
     */
    fun sendPosition(position: Long, duration: Long) {
        val event = mapOf(
            "type" to "positionChanged",
            "position" to position,
            "duration" to duration
        )
        eventSink?.success(event)
    }

    fun sendIsPlaying(isPlaying: Boolean) {
        val event = mapOf(
            "type" to "isPlayingChanged",
            "isPlaying" to isPlaying
        )
        eventSink?.success(event)
    }

    fun sendPlaybackState(state: String) {
        val event = mapOf(
            "type" to "stateChanged",
            "state" to state
        )
        eventSink?.success(event)
    }

    /**
     * Missing metadata fields become empty strings, so the media map always has the same four
     * string keys.
     */
    fun sendMediaChanged(mediaItem: MediaItem) {
        val event = mapOf(
            "type" to "mediaChanged",
            "media" to mapOf(
                "id" to (mediaItem.mediaId ?: ""),
                "title" to (mediaItem.mediaMetadata.title?.toString() ?: ""),
                "artist" to (mediaItem.mediaMetadata.artist?.toString() ?: ""),
                "album" to (mediaItem.mediaMetadata.albumTitle?.toString() ?: "")
            )
        )
        eventSink?.success(event)
    }

    fun sendError(error: String) {
        val event = mapOf(
            "type" to "error",
            "error" to error
        )
        eventSink?.success(event)
    }

    fun sendNotificationAction(action: String) {
        Log.d(TAG, "\ud83d\udd14 sendNotificationAction called with: $action")
        Log.d(TAG, "\ud83d\udce1 eventSink is " + if (eventSink == null) "NULL" else "NOT NULL")
        val event = mapOf(
            "type" to "notificationAction",
            "action" to action
        )
        eventSink?.success(event)
        Log.d(TAG, "\u2705 Event sent to Flutter")
    }

    fun sendShuffleModeChanged(enabled: Boolean) {
        val event = mapOf(
            "type" to "shuffleModeChanged",
            "enabled" to enabled
        )
        eventSink?.success(event)
    }

    fun sendRepeatModeChanged(mode: Int) {
        val event = mapOf(
            "type" to "repeatModeChanged",
            "mode" to mode
        )
        eventSink?.success(event)
    }

    /**
     * Carries only its type, with no payload.
     */
    fun sendServiceDestroyed() {
        Log.d(TAG, "\ud83d\udd34 sendServiceDestroyed called")
        val event = mapOf(
            "type" to "serviceDestroyed"
        )
        eventSink?.success(event)
        Log.d(TAG, "\u2705 serviceDestroyed event sent to Flutter")
    }

    fun dispose() {
        eventSink = null
    }
}
