/*
 * Handles clicks on the search bar's chips and on-screen keys, editing SearchBar state and calling
 * refreshResults after each change; type picks the action: 0 group chip, 1 space, delete or clear,
 * any other value a character key.
 */
package app.ui2

import android.view.View

class KeyClickListener(
    private val owner: SearchBar,
    private val key: String,
    private val type: Int
) : View.OnClickListener {
    /**
     * Builds a special key (type 1).
     */
    constructor(key: String, owner: SearchBar) : this(owner, key, 1)

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // Group filter chip
                if (owner.selectedGroup != key) {
                    // Every chip is redrawn so both the old and the new selection update.
                    owner.selectedGroup = key
                    owner.groupChips.forEach { c ->
                        owner.updateKeyFocus(c, c.isFocused)
                    }
                    owner.refreshResults()
                }
            }
            // Space, delete and clear keys; the query is capped at 32 characters.
            1 -> when {
                // A space is added only to a non-empty query below 32 characters, so a query never
                // starts with a space.
                key == "SPACE" -> {
                    if (owner.query.length < 32 &&
                        owner.query.isNotEmpty()) {
                        owner.query = owner.query + " "
                        owner.refreshResults()
                    }
                }
                key == "DEL" -> {
                    if (owner.query.isNotEmpty()) {
                        owner.query = owner.query.dropLast(1)
                        owner.refreshResults()
                    }
                }
                else -> {
                    // Any special key that is neither SPACE nor DEL clears the query.
                    if (owner.query.isNotEmpty()) {
                        owner.query = ""
                        owner.refreshResults()
                    }
                }
            }
            else -> {
                // Character key
                if (owner.directInput) {
                    // In direct input mode the key goes to keyListener and the query is untouched;
                    // otherwise with 31 characters typed, a two-character key keeps only its first
                    // character.
                    owner.keyListener.onKeyPressed(key)
                } else {
                    // Appends the key to the query, uppercased and cut to 32 characters.
                    owner.query = (owner.query + key).uppercase()
                        .take(32)
                    owner.refreshResults()
                }
            }
        }
    }
}
