package app.navigation

import androidx.fragment.app.Fragment

/** A screen that acts for another class: the fragment it starts activities and dialogs from. */
class FragmentHost(val fragment: Fragment)
