package com.elrotia.cc.mp3musicdownloader.app.com.player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * The queue beside the player's list: same items, same indexes. next() and previous() move the
 * current index along the play order (the indexes in turn, or shuffled while shuffle is on) and
 * answer it, or null where the repeat mode gives nowhere to go.
 */
class MediaPlayQueue {
    private val items = mutableListOf<MediaItem>()
    private var order = mutableListOf<Int>()
    private var currentIndex = 0
    private var repeatMode = Player.REPEAT_MODE_OFF
    private var shuffleEnabled = false
    private var onRepeatModeChanged: (Int) -> Unit = {}
    private var onShuffleModeChanged: (Boolean) -> Unit = {}

    fun setQueue(items: List<MediaItem>) {
        this.items.clear()
        this.items.addAll(items)
        currentIndex = 0
        buildOrder()
    }

    /** While shuffled, the new index takes a random place among those still to come this round. */
    fun append(item: MediaItem) {
        items.add(item)
        if (shuffleEnabled) {
            order.add((order.indexOf(currentIndex) + 1..order.size).random(), items.lastIndex)
        } else {
            order.add(items.lastIndex)
        }
    }

    /** Later indexes move down by one; removing the current item leaves the one after it current. */
    fun removeAt(index: Int) {
        if (index !in items.indices) return
        items.removeAt(index)
        order = order.filter { it != index }.map { if (it > index) it - 1 else it }.toMutableList()
        if (index < currentIndex) currentIndex--
        currentIndex = currentIndex.coerceAtMost(items.lastIndex).coerceAtLeast(0)
    }

    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }

    fun next(): Int? = step(1)

    fun previous(): Int? = step(-1)

    private fun step(by: Int): Int? {
        if (items.isEmpty()) return null
        if (repeatMode == Player.REPEAT_MODE_ONE) return currentIndex
        var position = order.indexOf(currentIndex) + by
        if (position !in order.indices) {
            if (repeatMode != Player.REPEAT_MODE_ALL) return null
            position = if (by > 0) 0 else order.lastIndex
        }
        currentIndex = order[position]
        return currentIndex
    }

    fun setRepeatMode(mode: Int) {
        repeatMode = mode
        onRepeatModeChanged(mode)
    }

    fun setShuffleEnabled(enabled: Boolean) {
        shuffleEnabled = enabled
        buildOrder()
        onShuffleModeChanged(enabled)
    }

    /** A shuffled order starts at the current index, so a round plays every other index once. */
    private fun buildOrder() {
        order = items.indices.toMutableList()
        if (shuffleEnabled && items.isNotEmpty()) {
            order.remove(currentIndex)
            order.shuffle()
            order.add(0, currentIndex)
        }
    }

    fun setOnRepeatModeChanged(listener: (Int) -> Unit) {
        onRepeatModeChanged = listener
    }

    fun setOnShuffleModeChanged(listener: (Boolean) -> Unit) {
        onShuffleModeChanged = listener
    }
}
