package app.settings

import app.series.a2_2
import t4.r_2
import v4.c_2

/**
 * The receiver type depends on kind. Kinds 0 to 2 all open PIN recovery.
 */
internal class ForgotPinAction(val kind: Int, val receiver: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 1, 2 -> (receiver as ParentalPinController).forgotPin()
            3, 4 ->
                (receiver as j4.w0_2).d.n0(j4.p0_2(false, j4.q0_2.c))
            else -> {
                val self = receiver as r_2
                // A null field throws UninitializedPropertyAccessException, as an unset lateinit
                // would. The scope is handled before g() and the close.
                val scope = self.a_3
                    ?: throw UninitializedPropertyAccessException("lateinit property coroutineScope has not been initialized")
                tl.e0_2.i(scope)
                self.g()
                val connectionManager: a2_2 = self.e
                    ?: throw UninitializedPropertyAccessException("lateinit property connectionManager has not been initialized")
                (connectionManager.g as c_2).close()
            }
        }
    }
}
