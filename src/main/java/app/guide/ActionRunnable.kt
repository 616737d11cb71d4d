package app.guide

import app.preview.PreviewTransition

/** Runs one of several small actions, chosen by [kind], on [first] and [second]. */
class ActionRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any,
    @JvmField val second: Any,
) : Runnable {
    /**
     * Each kind expects specific types in first and second; a mismatch throws ClassCastException
     * when the cast runs. Kinds 2 to 9 (other screens' actions) wait in ActionRunnable2.
     */
    override fun run() {
        if (kind == 0) {
            val state = first as PreviewTransition
            val onResult = second as () -> Any?
            if ((state.readyCheck as GuideSearchAction).invoke() as Boolean && onResult.invoke() as Boolean) state.proceed(onResult)
        } else if (kind == 1) {
            val state = first as PreviewTransition
            val onFound = second as GuideSearchAction
            // onFound runs only while readyCheck reports true; otherwise this run does nothing.
            if ((state.readyCheck as GuideSearchAction).invoke() as Boolean) onFound.invoke()
        }
    }
}
