// Stand-in for the completion state of a future being completed: whether the outcome came, and the
// node that holds the future (cleared once the future is completed).
package futures

class CompletionState {
    var done = false
    var node: Node? = null
    var pending: Any? = null
    var extra: Any? = null

    class Node(val task: ResultFuture)
}
