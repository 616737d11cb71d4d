/*
 * Runs one of two actions chosen by index, casting its three untyped arguments for that branch.
 * Index 0 submits a TaskRunner that wraps the callable and completer to the WorkExecutor's
 * executor. Any other index reads tags for the id from the processor's WorkDatabase, appends them
 * to the given list, and then calls c(id) on x().
 */
package app.work

import androidx.work.impl.WorkDatabase
import app.concurrent.ResultCompleter
import app.dispatch.TaskRunner
import java.util.concurrent.Callable

class WorkCallable(
    val first: Any,
    val second: Any,
    val third: Any,
    val index: Int
) : Callable<Any?> {
    override fun call(): Any? {
        return when (index) {
            0 -> {
                val service = first as WorkExecutor
                val task = second as Callable<*>
                val completer = third as ResultCompleter
                service.executor.submit(TaskRunner(23, task, completer))
            }

            else -> {
                // The casts throw ClassCastException when the arguments don't match the shape that
                // this index expects.
                val processor = first as q5.d_2
                val tags = second as ArrayList<Any?>
                val id = third as String
                val database: WorkDatabase = processor.e
                val tagDao = database.y()
                tags.addAll(nm.l_2.J(tagDao.a, true, false, x5.n_2(id, 2)) as List<Any?>)
                database.x().c(id)
            }
        }
    }
}
