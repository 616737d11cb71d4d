package app.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Hands an uncaught coroutine failure of the view model's jobs to its [BaseViewModel.onError].
 */
class ViewModelErrorHandler(private val viewModel: BaseViewModel<*>) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        viewModel.onError(exception)
    }
}
