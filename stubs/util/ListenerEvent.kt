// Stand-in for an event that is delivered to one listener at a time.
package util

interface ListenerEvent {
    fun invoke(result: Any?)
}
