// Stand-in for the store of live instances, keyed by identifier.
package app.adapter

class InstanceStore {
    val instances = HashMap<Long, Any>()

    fun release(identifier: Long, callback: ReleaseCallback) {
        instances.remove(identifier) ?: throw IllegalStateException("No instance with identifier $identifier")
    }
}
