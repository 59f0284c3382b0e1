// Stand-in for the topics service: the topics for a request.
package topicsapi

import android.adservices.topics.Topic

interface TopicsService {
    suspend fun getTopics(request: TopicsRequest): List<Topic>
}
