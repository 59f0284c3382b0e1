/*
 * Checks that a future made with toResultFuture follows its CompletableDeferred's outcome, whether
 * a value, an exception or a cancel.
 */
package app.concurrent

import coroutinefutures.toResultFuture
import futures.CompletableFutures
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.*
import org.junit.Test
import java.util.concurrent.ExecutionException

class DeferredCancelHandlerTest {
    /**
     * The future is made before the outcome is applied, so each test shows it follows completions
     * that come later.
     */
    private fun settle(outcome: CompletableDeferred<Any?>.() -> Unit) =
        CompletableDeferred<Any?>().let { d -> d.toResultFuture().also { d.outcome() } }

    @Test fun outcomeSettlesTheFuture() {
        // A null value is stored as the NIL marker, yet get still returns null.
        val nil = settle { complete(null) }
        assertSame(CompletableFutures.NIL, nil.result)
        assertNull(nil.get())
        val boom = Exception()
        assertSame(boom, assertThrows(ExecutionException::class.java) { settle { completeExceptionally(boom) }.get() }.cause)
        assertTrue(settle { cancel() }.isCancelled)
    }
}
