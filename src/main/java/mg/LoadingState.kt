package mg

/** Nothing loaded yet for the see-all grid. */
object LoadingState : ContentState()
