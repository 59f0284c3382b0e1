package com.elrotia.cc.mp3musicdownloader.app.com.player

import com.google.android.exoplayer2.MediaItem

// SKELETON: the player helper fills this in (issue 8).
class MediaPlayQueue {
    fun setQueue(items: List<MediaItem>) { TODO() }
    fun append(item: MediaItem) { TODO() }
    fun removeAt(index: Int) { TODO() }
    fun setCurrentIndex(index: Int) { TODO() }
    fun next(): Int? = TODO()
    fun previous(): Int? = TODO()
    fun setRepeatMode(mode: Int) { TODO() }
    fun setShuffleEnabled(enabled: Boolean) { TODO() }
    fun setOnRepeatModeChanged(listener: (Int) -> Unit) { TODO() }
    fun setOnShuffleModeChanged(listener: (Boolean) -> Unit) { TODO() }
}
