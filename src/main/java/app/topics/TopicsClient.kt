/*
 * Exposes the Topics service to callers that need a ResultFuture instead of a coroutine.
 * fromContext picks the service implementation from the SDK level and the AdServices extension
 * version. It returns null when neither version branch applies.
 */
package app.topics

import adservices.AdServicesVersion
import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build
import coroutinefutures.toResultFuture
import futures.ResultFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import topicsapi.TopicsRequest
import topicsapi.TopicsService
import topicsapi.TopicsServiceImpl

class TopicsClient(
    val topicsService: TopicsService,
) {

    /**
     * Each call starts the request in its own main-dispatcher scope and converts the Deferred
     * result into a ResultFuture.
     */
    fun fetchTopics(request: TopicsRequest): ResultFuture =
        CoroutineScope(Dispatchers.Main).async { topicsService.getTopics(request) }.toResultFuture()

    companion object {

        @JvmStatic
        fun fromContext(context: Context): TopicsClient? {
            // Both branches need Android R or later. Extension version 4 selects the old path and
            // 5 or above the new one.
            val shouldUseOldTopicsApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AdServicesVersion.INSTANCE.version() == 4
            val shouldUseNewTopicsApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AdServicesVersion.INSTANCE.version() >= 5

            // The second argument selects the API level: 0 for extension version 4, 1 for 5 and later
            val topicsService = when {
                shouldUseOldTopicsApi -> context.getSystemService(TopicsManager::class.java).let { TopicsServiceImpl(it, 0) }
                shouldUseNewTopicsApi -> context.getSystemService(TopicsManager::class.java).let { TopicsServiceImpl(it, 1) }

                else -> null
            }

            // Null when the device is below R or reports an extension version under 4.
            return topicsService?.let(::TopicsClient)
        }
    }
}
