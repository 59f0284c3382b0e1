/*
 * Checks how TopicsClient picks its service from the ad-services extension level, and that a fetch
 * through a service completes with an empty topic list.
 */
package app.topics

import android.os.ext.SdkExtensions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.util.ReflectionHelpers.setStaticField
import topicsapi.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TopicsClientTest {
    @Test fun fromContext() {
        // Extension levels 3, 4 and 5 give no client, service API level 0 and service API level 1
        // respectively.
        val levels = listOf(3, 4, 5).map {
            setStaticField(SdkExtensions::class.java, "AD_SERVICES_EXTENSION_INT", it)
            (TopicsClient.fromContext(RuntimeEnvironment.getApplication())?.topicsService as TopicsServiceImpl?)?.apiLevel
        }
        assertEquals(listOf(null, 0, 1), levels)
    }

    @Test fun fetchTopics() {
        val future = TopicsClient(TopicsServiceImpl(null, 1)).fetchTopics(TopicsRequest())
        // Idling the main looper lets whatever the fetch posted there run before get waits, for at
        // most one second.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Any>(), future.get(1, TimeUnit.SECONDS))
    }
}
