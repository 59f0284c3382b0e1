package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.content.Context

// SKELETON: the player helper fills this in (issue 8).
class WakeLockController(context: Context) {
    fun acquire() { TODO() }
    fun release() { TODO() }
}
