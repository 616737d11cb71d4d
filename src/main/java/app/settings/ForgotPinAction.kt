package app.settings

/**
 * Kinds 0 to 2 all open PIN recovery on a ParentalPinController receiver.
 */
internal class ForgotPinAction(val kind: Int, val receiver: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 1, 2 -> (receiver as ParentalPinController).forgotPin()
        }
    }
}
