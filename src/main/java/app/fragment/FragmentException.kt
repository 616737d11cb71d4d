package app.fragment

import androidx.fragment.app.Fragment

/**
 * Unchecked, so callers need not declare it; the fragment travels with the message.
 */
class FragmentException(
    /**
     * The fragment this exception refers to.
     */
    val fragment: Fragment, message: String?
) :
    RuntimeException(message)
