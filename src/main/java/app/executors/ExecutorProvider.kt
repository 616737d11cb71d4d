/*
 * Maps an integer variant to one of four executor qualifiers, passes a QualifiedKey of that
 * qualifier and Executor to dependencies.h, and wraps the cast result with
 * CoroutineBuilders.fromExecutor. The companion holds one shared instance for each variant from 0
 * to 3.
 */
package app.executors

import androidx.lifecycle.b1_2
import components.EventEncoder
import components.QualifiedKey
import concurrent.BackgroundExecutorQualifier
import concurrent.BlockingExecutorQualifier
import concurrent.DefaultExecutorQualifier
import concurrent.LightExecutorQualifier
import coroutines.CoroutineBuilders
import java.util.concurrent.Executor

/** Looks up the qualified [Executor] picked by [variant] and wraps it for coroutine use. */
class ExecutorProvider(val variant: Int) : EventEncoder {
    override fun create(dependencies: b1_2): Any? {
        // Only 0, 1 and 2 are matched; any other value, negatives included, takes the light
        // qualifier.
        return when (variant) {
            0 -> {
                val executor = dependencies.h(QualifiedKey(DefaultExecutorQualifier::class.java, Executor::class.java))
                // The cast throws if the looked-up value is null or not an Executor.
                CoroutineBuilders.fromExecutor(executor as Executor)
            }
            1 -> {
                val executor = dependencies.h(QualifiedKey(BackgroundExecutorQualifier::class.java, Executor::class.java))
                CoroutineBuilders.fromExecutor(executor as Executor)
            }
            2 -> {
                val executor = dependencies.h(QualifiedKey(BlockingExecutorQualifier::class.java, Executor::class.java))
                CoroutineBuilders.fromExecutor(executor as Executor)
            }
            else -> {
                val executor = dependencies.h(QualifiedKey(LightExecutorQualifier::class.java, Executor::class.java))
                CoroutineBuilders.fromExecutor(executor as Executor)
            }
        }
    }

    companion object {
        @JvmField
        val backgroundExecutor = ExecutorProvider(1)

        @JvmField
        val blockingExecutor = ExecutorProvider(2)

        @JvmField
        val defaultExecutor = ExecutorProvider(0)

        @JvmField
        val lightExecutor = ExecutorProvider(3)
    }
}
