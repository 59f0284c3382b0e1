// Stand-in for the futures library's internals: the NIL marker for a null value, the atomic setter of a
// future's result and the wake-up of its waiters.
package futures

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

object CompletableFutures {
    val NIL = Any()
    val resultUpdater: AtomicReferenceFieldUpdater<ResultFuture, Any> =
        AtomicReferenceFieldUpdater.newUpdater(ResultFuture::class.java, Any::class.java, "result")

    fun postComplete(task: ResultFuture) = task.doneSignal.countDown()

    class Failure(val cause: Throwable)
}
