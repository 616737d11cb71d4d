package app.viewmodel

import androidx.lifecycle.a1_2
import bj.b_2
import app.stream.l1_2
import app.stream.u0_2
import app.stream.z0_2

abstract class BaseViewModel : a1_2() {

    /**
     * createInitialState runs during base-class init, before subclass properties are set, so it
     * must not read them.
     */
    val mutableState: l1_2 = z0_2.c(createInitialState())
    val state: u0_2 = z0_2.f(mutableState)

    val errorHandler = ViewModelErrorHandler(this)

    abstract fun createInitialState(): Any?

    fun updateState(transform: b_2) {
        val flow = mutableState
        flow.k(transform.invoke(flow.j()))
    }

    open fun onError(e: Throwable) {}
}
