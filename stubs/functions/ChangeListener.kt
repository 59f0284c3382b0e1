// Stand-in for a listener told of a change, with the change's cause or value.
package functions

interface ChangeListener {
    fun invoke(p1: Any?): Any
}
