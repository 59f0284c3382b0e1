package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.content.Context
import android.os.PowerManager

/**
 * A partial wake lock that keeps the CPU running while the service plays. Not reference counted,
 * so one release undoes any number of acquires.
 */
class WakeLockController(context: Context) {
    private val wakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlayerService::WakeLock")
        .apply { setReferenceCounted(false) }

    fun acquire() {
        wakeLock.acquire()
    }

    fun release() {
        wakeLock.release()
    }
}
