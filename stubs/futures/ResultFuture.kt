// Stand-in for the futures library's future: its result is set once (a value, NIL for null, or a
// failure) and get() waits for it.
package futures

import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ResultFuture : Future<Any?> {
    @Volatile @JvmField var result: Any? = null
    val doneSignal = CountDownLatch(1)

    fun completeExceptionally(cause: Throwable) = settle(CompletableFutures.Failure(cause))

    override fun cancel(mayInterruptIfRunning: Boolean) = settle(CompletableFutures.Failure(CancellationException()))

    private fun settle(outcome: Any) =
        CompletableFutures.resultUpdater.compareAndSet(this, null, outcome).also { if (it) CompletableFutures.postComplete(this) }

    override fun isCancelled() = (result as? CompletableFutures.Failure)?.cause is CancellationException

    override fun isDone() = result != null

    override fun get(): Any? {
        doneSignal.await()
        return outcome()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        if (!doneSignal.await(timeout, unit)) throw TimeoutException()
        return outcome()
    }

    private fun outcome(): Any? = when (val r = result) {
        CompletableFutures.NIL -> null
        is CompletableFutures.Failure -> throw r.cause as? CancellationException ?: ExecutionException(r.cause)
        else -> r
    }
}
