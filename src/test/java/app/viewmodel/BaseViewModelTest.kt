/*
 * Checks BaseViewModel through a subclass that starts at 1 and whose onError records the
 * throwable. One test checks that updateState transforms the current value. The other adds
 * errorHandler to a coroutine context and checks that an uncaught failure reaches onError.
 */
package app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseViewModelTest {
    private class CounterViewModel : BaseViewModel<Int>() {
        var failure: Throwable? = null
        override fun createInitialState() = 1
        override fun onError(e: Throwable) { failure = e }
    }

    @Test
    fun updateStateAppliesTransformToCurrentState() {
        val vm = CounterViewModel()
        vm.updateState { it + 41 }
        // The initial state 1 from createInitialState plus 41 gives 42.
        assertEquals(42, vm.state.value)
    }

    @Test
    fun uncaughtJobFailureReachesOnError() = runBlocking {
        val vm = CounterViewModel()
        val boom = IllegalStateException("boom")
        CoroutineScope(Job() + Dispatchers.Unconfined + vm.errorHandler).launch { throw boom }.join()
        assertEquals(boom, vm.failure)
    }
}
