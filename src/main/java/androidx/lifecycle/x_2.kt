package androidx.lifecycle

/** Observer plus the lifecycle state it has been brought up to. */
class x_2 {
    lateinit var a: p_2
    lateinit var b: u_2

    fun a(owner: w_2, event: o_2) {
        val postEventState = event.a()
        val current = a
        // When the event lowers the state, it is lowered before the callback runs; after the
        // callback it always equals the post-event state.
        if (postEventState.compareTo(current) < 0) {
            a = postEventState
        }
        b.n(owner, event)
        a = postEventState
    }
}
