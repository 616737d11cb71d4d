package app.settings

/** What a key press did to the PIN entry; PinKeyListener acts on the ordinal. */
enum class PinKeyResult {
    IGNORED,
    CHANGED,
    GO_CONFIRM,
}
