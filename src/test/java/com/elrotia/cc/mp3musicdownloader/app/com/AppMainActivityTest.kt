/*
 * Checks that a call on the country channel, sent through the started activity's engine, reaches
 * its handler: getCountry succeeds and an unknown method is answered notImplemented.
 */
package com.elrotia.cc.mp3musicdownloader.app.com

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHarness

@RunWith(RobolectricTestRunner::class)
class AppMainActivityTest {
    @Test
    fun callThroughTheEngineReachesItsHandlerAndReplies() {
        val app = AppHarness.start()
        assertEquals("success", app.call("${AppHarness.PREFIX}/country", "getCountry").kind)
        assertEquals("notImplemented", app.call("${AppHarness.PREFIX}/country", "unknownMethod").kind)
    }
}
