/*
 * Runs an Android Service that owns a single ExoPlayer for music playback, keeps itself in the
 * foreground with a media notification, and reports player activity to Flutter through
 * PlayerEventHandler. onCreate builds the pieces in a fixed order: notification channel, player
 * and its listener, then queue, event channel, media session and helpers, then the broadcast
 * receiver, and finally the foreground start. Player listener callbacks push playing state,
 * position ticks, metadata and errors onto the event channel. Session callbacks and broadcast
 * intents either drive the player directly or, for next and previous from the notification, hand
 * the action to Flutter. The companion instance field points at the running service from onCreate
 * until onDestroy, which releases everything.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

class MediaPlayerService : Service() {
    companion object {
        private const val TAG = "MediaPlayerService"
        const val CHANNEL_ID = "music_player_channel"
        const val NOTIFICATION_ID = 1001

        const val ACTION_PLAY_PAUSE = "com.elrotia.cc.mp3musicdownloader.app.com.PLAY_PAUSE"
        const val ACTION_NEXT = "com.elrotia.cc.mp3musicdownloader.app.com.NEXT"
        const val ACTION_PREVIOUS = "com.elrotia.cc.mp3musicdownloader.app.com.PREVIOUS"
        const val ACTION_STOP = "com.elrotia.cc.mp3musicdownloader.app.com.STOP"

        // Singleton reference to running service
        var instance: MediaPlayerService? = null
    }

    /**
     * Read-only outside the class. Because it is lateinit, reading it before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var player: ExoPlayer
        private set

    lateinit var playQueue: MediaPlayQueue
        private set

    /**
     * Assigned in initializeComponents, after initializePlayer has already registered a listener
     * that reads it, so it relies on no player callback arriving between those two calls.
     */
    lateinit var eventChannel: PlayerEventHandler
        private set

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var notificationMgr: PlayerNotificationService
    private lateinit var audioFocusManager: AudioFocusController
    private lateinit var wakeLockManager: WakeLockController

    /**
     * Bound to the main looper. stopPositionUpdates clears every callback and message on this
     * handler, so anything else posted here would be dropped too.
     */
    private val positionHandler = Handler(Looper.getMainLooper())
    /**
     * Becomes true only after startForeground succeeds. It makes repeat start calls no-ops, and it
     * lets updateNotification post only once the service is in the foreground.
     */
    private var isForegroundService = false

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "PlayerService onCreate")

        // Set instance reference
        instance = this

        // Order matters here. On API 26+ the channel must exist before any notification is shown.
        // The player must exist before initializeComponents hands it to the helpers and the
        // connector. notificationMgr and wakeLockManager must exist before the foreground start
        // uses them.
        createNotificationChannel()
        initializePlayer()
        initializeComponents()
        registerBroadcastReceiver()
        startForegroundServiceWithNotification()

        Log.d(TAG, "PlayerService created successfully")
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create and register the player's notification channel
            val channel = NotificationChannel(CHANNEL_ID, "Music Player", NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    private fun initializePlayer() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()

        // Passing true with the audio attributes makes ExoPlayer request and abandon audio focus
        // itself. The noisy flag makes it pause when output switches away from headphones.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK) // Keep CPU and WiFi alive
            .build()

        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                Log.d(TAG, "Is playing changed: $isPlaying")
                // Each time playback starts, the foreground start is retried (it is a no-op if
                // already foreground) and a fresh position loop is posted. On pause, the pending
                // tick is removed.
                eventChannel.sendIsPlaying(isPlaying)
                if (isPlaying) {
                    startForegroundServiceWithNotification()
                    startPositionUpdates()
                } else {
                    stopPositionUpdates()
                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val mediaTitle = mediaItem?.mediaMetadata?.title
                Log.d(TAG, "Media item transition: $mediaTitle")
                // A null item, as when the playlist becomes empty, skips both the metadata update
                // and the notification refresh.
                mediaItem?.let {
                    updateMediaSessionMetadata(it)
                    updateNotification()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                Log.d(TAG, "Playback state changed: $playbackState")
                // Converts ExoPlayer's integer states into the names sent to Flutter. Any value
                // outside the four known states is reported as "unknown".
                val stateName = when (playbackState) {
                    Player.STATE_IDLE -> "idle"
                    Player.STATE_BUFFERING -> "buffering"
                    Player.STATE_READY -> "ready"
                    Player.STATE_ENDED -> "ended"
                    else -> "unknown"
                }
                Log.d(TAG, "State string: $stateName")
                eventChannel.sendPlaybackState(stateName)
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "Player error: ${error.message}", error)
                // A PlaybackException without a message is reported as "Unknown error", so Flutter
                // never receives a null.
                eventChannel.sendError(error.message ?: "Unknown error")
            }
        })
    }

    private fun initializeComponents() {
        playQueue = MediaPlayQueue()
        eventChannel = PlayerEventHandler.getInstance()

        // Set queue callbacks to notify Flutter
        playQueue.setOnRepeatModeChanged { mode ->
            eventChannel.sendRepeatModeChanged(mode)
        }

        // The queue reports repeat and shuffle changes through these callbacks, and they are
        // forwarded unchanged to Flutter.
        playQueue.setOnShuffleModeChanged { enabled ->
            eventChannel.sendShuffleModeChanged(enabled)
        }

        // MediaSession
        mediaSession = MediaSessionCompat(this, TAG).apply {
            // Marking the session active lets the system route media-button and transport controls
            // to it.
            isActive = true
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() {
                    player.play()
                }

                override fun onPause() {
                    player.pause()
                }

                override fun onSkipToNext() {
                    // playQueue.next() yields an item index or null. Null leaves the player where
                    // it is; otherwise the player jumps to the start of that item.
                    playQueue.next()?.let { player.seekToDefaultPosition(it) }
                }

                override fun onSkipToPrevious() {
                    playQueue.previous()?.let { player.seekToDefaultPosition(it) }
                }

                override fun onStop() {
                    stopPlayback()
                }

                override fun onSeekTo(pos: Long) {
                    // pos / 1000 is integer division, so a seek to 90500 ms logs as 90s.
                    Log.d(TAG, "\ud83d\udcf1 MediaSession onSeekTo: ${pos} ms (${pos / 1000}s)")
                    player.seekTo(pos)
                    // Immediately send position event to Flutter
                    eventChannel.sendPosition(pos, player.duration)
                    Log.d(TAG, "\u2705 MediaSession seek completed, position update sent")
                }
            })
        }

        // Helper services
        notificationMgr = PlayerNotificationService(this, mediaSession, player)
        audioFocusManager = AudioFocusController(this, player)
        wakeLockManager = WakeLockController(this)

        // Connect the player to the MediaSession
        val mediaSessionConnector = MediaSessionConnector(mediaSession)
        // Binds the player to the session so playback state and transport controls flow through
        // the connector.
        mediaSessionConnector.setPlayer(player)

        // Configure queue navigator (Next/Prev buttons in notification)
        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
            // Builds the notification and session description for the timeline window at
            // windowIndex from that item's mediaId and metadata.
            override fun getMediaDescription(player: Player, windowIndex: Int) =
                player.getMediaItemAt(windowIndex).let { item ->
                    MediaDescriptionCompat.Builder()
                        .setMediaId(item.mediaId)
                        .setTitle(item.mediaMetadata.title)
                        .setSubtitle(item.mediaMetadata.artist)
                        .setDescription(item.mediaMetadata.albumTitle)
                        .setIconUri(item.mediaMetadata.artworkUri)
                        .build()
                }

            // Override when notification button is clicked
            override fun onSkipToNext(player: Player) {
                // This override does not move the player. It only tells Flutter "next", leaving
                // Flutter to choose and load the track.
                Log.d(TAG, "\u23ed\ufe0f Notification Next clicked (MediaSession)")
                // Send to Flutter via event channel
                eventChannel.sendNotificationAction("next")
                Log.d(TAG, "\u2705 Notification action sent to Flutter")
            }

            override fun onSkipToPrevious(player: Player) {
                Log.d(TAG, "\u23ee\ufe0f Notification Previous clicked (MediaSession)")
                // Send to Flutter via event channel
                eventChannel.sendNotificationAction("previous")
                Log.d(TAG, "\u2705 Notification action sent to Flutter")
            }
        })
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter().apply {
            addAction(ACTION_PLAY_PAUSE)
            addAction(ACTION_NEXT)
            addAction(ACTION_PREVIOUS)
            addAction(ACTION_STOP)
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction("android.media.AUDIO_BECOMING_NOISY")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33+ a runtime receiver must declare its export state. RECEIVER_NOT_EXPORTED
            // limits delivery to this app's own broadcasts and those sent by the system.
            registerReceiver(broadcastReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, filter)
        }
    }

    /**
     * This property is initialized when the object is constructed, before onCreate runs, so it is
     * already set when registerBroadcastReceiver uses it even though it is declared below that
     * method.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            Log.d(TAG, "\ud83d\udce1 BroadcastReceiver onReceive: ${intent?.action}")
            when (intent?.action) {
                ACTION_PLAY_PAUSE -> {
                    Log.d(TAG, "\u25b6\ufe0f ACTION_PLAY_PAUSE received")
                    // Toggles playback: a playing player pauses, and anything else (paused,
                    // buffering or ended) gets play().
                    if (player.isPlaying) player.pause() else player.play()
                }
                ACTION_NEXT -> {
                    // Send to Flutter via event channel
                    Log.d(TAG, "\u23ed\ufe0f ACTION_NEXT received, sending to Flutter")
                    eventChannel.sendNotificationAction("next")
                    Log.d(TAG, "\u2705 sendNotificationAction('next') called")
                }
                ACTION_PREVIOUS -> {
                    // Send to Flutter via event channel
                    Log.d(TAG, "\u23ee\ufe0f ACTION_PREVIOUS received, sending to Flutter")
                    eventChannel.sendNotificationAction("previous")
                    Log.d(TAG, "\u2705 sendNotificationAction('previous') called")
                }
                ACTION_STOP -> {
                    Log.d(TAG, "\u23f9\ufe0f ACTION_STOP received")
                    stopPlayback()
                }
                // For ACTION_HEADSET_PLUG, state 0 means unplugged. A missing extra reads as -1
                // and is ignored, and a plug-in (state 1) does not resume playback.
                Intent.ACTION_HEADSET_PLUG -> if (intent?.getIntExtra("state", -1) == 0) player.pause()
                "android.media.AUDIO_BECOMING_NOISY" -> player.pause()
            }
        }
    }

    private fun startForegroundServiceWithNotification() {
        if (!isForegroundService) {
            val notification = notificationMgr.buildNotification()
            // startForeground can throw, for example when the app is not allowed to start a
            // foreground service from the background. The failure is only logged, the flag stays
            // false, and the next call retries. The wake lock is taken only on success.
            try {
                startForeground(NOTIFICATION_ID, notification)
                isForegroundService = true
                wakeLockManager.acquire()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start foreground service", e)
            }
        }
    }

    private fun startPositionUpdates() {
        // The runnable reschedules itself every 200 ms while the player is playing, so 5 s of
        // playback yields about 25 position events. The first run that finds the player not
        // playing ends the loop.
        positionHandler.post(object : Runnable {
            override fun run() {
                if (player.isPlaying) {
                    eventChannel.sendPosition(player.currentPosition, player.duration)
                    positionHandler.postDelayed(this, 200)
                }
            }
        })
    }

    private fun stopPositionUpdates() {
        // A null token removes every pending callback and message on positionHandler, including
        // any extra loops posted by repeated play events.
        positionHandler.removeCallbacksAndMessages(null)
    }

    private fun updateMediaSessionMetadata(mediaItem: MediaItem) {
        // Metadata fields use toString on nullable values, so a missing title, artist or album is
        // stored as the text "null". The duration is read at transition time, when the player may
        // not yet know it.
        val metadata = MediaMetadataCompat.Builder()
            .putString("android.media.metadata.MEDIA_ID", mediaItem.mediaId)
            .putString("android.media.metadata.TITLE", mediaItem.mediaMetadata.title.toString())
            .putString("android.media.metadata.ARTIST", mediaItem.mediaMetadata.artist.toString())
            .putString("android.media.metadata.ALBUM", mediaItem.mediaMetadata.albumTitle.toString())
            .putLong("android.media.metadata.DURATION", player.duration)
            .build()
        mediaSession.setMetadata(metadata)
        eventChannel.sendMediaChanged(mediaItem)
    }

    private fun updateNotification() {
        // Only refreshes an existing foreground notification. Before that,
        // startForegroundServiceWithNotification posts the first one.
        if (isForegroundService) {
            val notification = notificationMgr.buildNotification()
            getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "PlayerService onStartCommand")

        // Ensure we're running as a foreground service
        if (!isForegroundService) {
            startForegroundServiceWithNotification()
        }

        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // builds a fresh player with an empty queue.
        return START_STICKY
    }

    /**
     * Binding is not supported. Callers reach the running service through the companion instance
     * field instead.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun stopPlayback() {
        player.stop()
        // stopSelf leads to onDestroy, which does the actual teardown.
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "PlayerService onDestroy - notifying Flutter")

        // Notify Flutter that service is being destroyed
        eventChannel.sendServiceDestroyed()

        // Clear instance reference
        instance = null

        // Unregister broadcast receiver
        unregisterReceiver(broadcastReceiver)

        // Stop all operations
        stopPositionUpdates()
        // The wake lock is released and the player freed before the session is released, so no
        // player callbacks are left running after the session is gone.
        wakeLockManager.release()
        player.release()

        // Properly destroy MediaSession
        mediaSession.release()

        // Clean up audio focus
        audioFocusManager.abandonAudioFocus()

        // Remove notification and stop foreground
        if (isForegroundService) {
            // Passing true also removes the notification posted under NOTIFICATION_ID.
            stopForeground(true)
            isForegroundService = false
        }

        Log.d(TAG, "MediaPlayerService destroyed completely")
    }

}
