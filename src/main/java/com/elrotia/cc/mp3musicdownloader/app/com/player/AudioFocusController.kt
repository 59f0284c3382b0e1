package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer

// SKELETON: the player helper fills this in (issue 8).
class AudioFocusController(context: Context, player: ExoPlayer) {
    fun abandonAudioFocus() { TODO() }
}
