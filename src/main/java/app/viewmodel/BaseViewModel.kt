/*
 * Base for view models that keep one state value in a StateFlow, exposed read-only as state and
 * changed through updateState.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class BaseViewModel<S> : ViewModel() {

    /**
     * createInitialState runs during base construction, before subclass properties are set, so it
     * must not read them.
     */
    val mutableState: MutableStateFlow<S> = MutableStateFlow(createInitialState())
    val state: StateFlow<S> = mutableState.asStateFlow()

    val errorHandler = ViewModelErrorHandler(this)

    abstract fun createInitialState(): S

    fun updateState(transform: (S) -> S) {
        val flow = mutableState
        // The transform gets the current value and its result replaces it.
        flow.value = transform.invoke(flow.value)
    }

    open fun onError(e: Throwable) {}
}
