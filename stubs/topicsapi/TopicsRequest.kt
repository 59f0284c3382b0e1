// Stand-in for a topics request.
package topicsapi

class TopicsRequest
