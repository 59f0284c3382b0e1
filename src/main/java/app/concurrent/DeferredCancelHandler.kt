/*
 * Bridges a finished Deferred to the task held in state.node: invoked with the completion cause,
 * it cancels the task on CancellationException, fails it with any other throwable, or stores the
 * completed value. state.done is set in every branch before the node check. pending, node and
 * extra are cleared only when that transition on the task succeeds, so a task already completed
 * elsewhere leaves them untouched.
 */
package app.concurrent

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.Deferred

import futures.CompletableFutures
import futures.CompletionState

class DeferredCancelHandler(
    @JvmField val state: CompletionState,
    @JvmField val deferred: Deferred<*>
) : Lambda<Any>(1), (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        val cause = p1 as Throwable?

        if (cause != null) {
            if (cause is CancellationException) {
                state.done = true
                val node = state.node ?: return Unit
                if (node.task.cancel(true)) {
                    state.pending = null
                    state.node = null
                    state.extra = null
                }
            } else {
                state.done = true
                val node = state.node ?: return Unit
                if (node.task.completeExceptionally(cause)) {
                    state.pending = null
                    state.node = null
                    state.extra = null
                }
            }
        } else {
            // A null cause means normal completion, so getCompleted returns the value instead of
            // throwing.
            val value = deferred.getCompleted()
            state.done = true
            val node = state.node ?: return Unit
            val task = node.task
            // A null value is stored as the NIL marker
            val result = value ?: CompletableFutures.NIL
            // Only an empty result slot is written, and postComplete then runs on the task.
            if (CompletableFutures.resultUpdater.compareAndSet(task, null, result)) {
                CompletableFutures.postComplete(task)
                state.pending = null
                state.node = null
                state.extra = null
            }
        }
        return Unit
    }
}
