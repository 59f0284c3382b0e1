/*
 * Checks MediaPlayQueue's stepping: next and previous return the new current index, or null when
 * there is none, according to the repeat mode, the shuffle order and removals.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaPlayQueueTest {
    private fun queue(size: Int, repeatMode: Int) =
        MediaPlayQueue().apply { setQueue(List(size) { MediaItem.EMPTY }); setRepeatMode(repeatMode) }

    @Test
    fun repeatModesAtTheEnds() {
        val all = queue(3, Player.REPEAT_MODE_ALL)
        // With repeat all on three items starting at 0, next gives 1, 2 and then wraps to 0;
        // previous then wraps back to 2.
        assertEquals(listOf(1, 2, 0, 2), listOf(all.next(), all.next(), all.next(), all.previous()))
        val off = queue(2, Player.REPEAT_MODE_OFF)
        // With repeat off, previous at 0 gives null and stays, next moves to 1, and next at the
        // end gives null.
        assertEquals(listOf(null, 1, null), listOf(off.previous(), off.next(), off.next()))
        val one = queue(3, Player.REPEAT_MODE_ONE).apply { setCurrentIndex(1) }
        // With repeat one, both directions keep returning the current index 1.
        assertEquals(listOf(1, 1), listOf(one.next(), one.previous()))
    }

    @Test
    fun shuffleRoundsAndRemoval() {
        val shuffled = queue(10, Player.REPEAT_MODE_ALL).apply { setShuffleEnabled(true) }
        // Twenty steps over ten items make two rounds. Each round visits every index once, and the
        // first round is not plain order.
        val rounds = List(20) { shuffled.next()!! }
        assertEquals((0..9).toSet(), rounds.take(10).toSet())
        assertEquals((0..9).toSet(), rounds.drop(10).toSet())
        assertNotEquals((1..9).toList() + 0, rounds.take(10))

        // Removing an item before the current one shifts the current index from 2 to 1, so next
        // gives 2 and then null at the end of three items.
        val removed = queue(4, Player.REPEAT_MODE_OFF).apply { setCurrentIndex(2); removeAt(0) }
        assertEquals(listOf(2, null), listOf(removed.next(), removed.next()))
    }
}
