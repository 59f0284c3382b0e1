/*
 * Turns the player's current state into one media notification for the playback service. Each
 * buildNotification call reads the current item and isPlaying afresh. The service must therefore
 * rebuild and repost the notification after a track or play state change, or the title and
 * play/pause button go stale. The buttons act through broadcast PendingIntents, not through calls
 * on the player.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.google.android.exoplayer2.ExoPlayer

/**
 * Builds the service's media notification: the current item's title and artist, and previous,
 * play/pause, next and stop actions that broadcast the service's ACTION_* intents to this app.
 */
class PlayerNotificationService(
    private val service: Service,
    private val mediaSession: MediaSessionCompat,
    private val player: ExoPlayer
) {
    fun buildNotification(): Notification {
        // With no current item, both the title and the text stay null.
        val metadata = player.currentMediaItem?.mediaMetadata
        val playing = player.isPlaying
        // Compact view indexes 0, 1 and 2 are previous, play/pause and next, in the order the
        // actions are added; stop shows only in the expanded view.
        return NotificationCompat.Builder(service, MediaPlayerService.CHANNEL_ID)
            .setContentTitle(metadata?.title)
            .setContentText(metadata?.artist)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(android.R.drawable.ic_media_previous, "Previous", broadcast(MediaPlayerService.ACTION_PREVIOUS, 0))
            .addAction(
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                if (playing) "Pause" else "Play",
                broadcast(MediaPlayerService.ACTION_PLAY_PAUSE, 1)
            )
            .addAction(android.R.drawable.ic_media_next, "Next", broadcast(MediaPlayerService.ACTION_NEXT, 2))
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", broadcast(MediaPlayerService.ACTION_STOP, 3))
            .setStyle(MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0, 1, 2))
            .build()
    }

    /**
     * Each action gets its own request code, 0 to 3. FLAG_UPDATE_CURRENT refreshes an existing
     * intent in place, and newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE on
     * PendingIntents.
     */
    private fun broadcast(action: String, requestCode: Int): PendingIntent = PendingIntent.getBroadcast(
        service,
        requestCode,
        Intent(action).setPackage(service.packageName),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
