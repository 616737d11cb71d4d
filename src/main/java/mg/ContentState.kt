package mg

/**
 * What the see-all grid shows: the loaded items or an error message.
 */
sealed class ContentState
