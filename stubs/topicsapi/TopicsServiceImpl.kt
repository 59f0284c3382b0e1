// Stand-in for the topics service over the platform's TopicsManager. Ad services are not rebuilt, so it
// answers every request with no topics.
package topicsapi

import android.adservices.topics.Topic
import android.adservices.topics.TopicsManager

class TopicsServiceImpl(val manager: TopicsManager?, val apiLevel: Int) : TopicsService {
    override suspend fun getTopics(request: TopicsRequest): List<Topic> = emptyList()
}
