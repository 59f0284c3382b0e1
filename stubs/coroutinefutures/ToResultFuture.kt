// Stand-in for the coroutine-to-future bridge: a future that a Deferred's completion completes, fails
// or cancels through DeferredCancelHandler.
package coroutinefutures

import app.concurrent.DeferredCancelHandler
import futures.CompletionState
import futures.ResultFuture
import kotlinx.coroutines.Deferred

fun Deferred<*>.toResultFuture(): ResultFuture {
    val future = ResultFuture()
    val state = CompletionState()
    state.node = CompletionState.Node(future)
    state.pending = this
    invokeOnCompletion(DeferredCancelHandler(state, this)::invoke)
    return future
}
