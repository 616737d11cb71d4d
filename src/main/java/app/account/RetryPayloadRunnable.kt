package app.account

/**
 * Kind 1: while the pairing wait runs (not cancelled, not finished), shows the next waiting
 * message every few seconds. Other kinds do nothing.
 */
class RetryPayloadRunnable(private val poller: ActivationPoller, private val kind: Int) : Runnable {
    override fun run() {
        if (kind != 1 || poller.cancelled || poller.finished || poller.messages.isEmpty()) return
        poller.postHandler.postDelayed({
            if (poller.cancelled || poller.finished) return@postDelayed
            poller.messageIndex = (poller.messageIndex + 1) % poller.messages.size
            poller.statusView.text = poller.messages[poller.messageIndex]
            run()
        }, 3500L)
    }
}
