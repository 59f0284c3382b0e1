package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.app.Notification
import android.app.Service
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.ExoPlayer

// SKELETON: the player helper fills this in (issue 8).
class PlayerNotificationService(service: Service, mediaSession: MediaSessionCompat, player: ExoPlayer) {
    fun buildNotification(): Notification = TODO()
}
