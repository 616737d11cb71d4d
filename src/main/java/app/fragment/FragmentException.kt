package app.fragment

import l1.y_2

/**
 * Unchecked, so callers need not declare it; the fragment travels with the message.
 */
class FragmentException(
    /**
     * The fragment this exception refers to.
     */
    val fragment: y_2, message: String?
) :
    RuntimeException(message)
