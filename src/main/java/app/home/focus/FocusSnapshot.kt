package app.home.focus

/** What HomeFocusController.snapshot() records of the home's focus. */
class FocusSnapshot {
    var selectedIndex: Int = 0
    var thirdRowIndex: Int = 0
    var fourthRowIndex: Int = 0
    var heroActive: Boolean = false
    var firstRowIsOne: Boolean = false
    var sidebarIndex: Int = 0
}
