package app.database.files

import java.io.File
import java.io.FileFilter

/**
 * kind 0 matches the main database files; any other kind matches files named with a
 * sync-repository prefix.
 */
internal class DatabaseFileFilter(val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean {
        when (kind) {
      // Main database file and its per-fingerprint variants
      0 -> {
        if (file.name == "debrid_xtream_db") return true
        val prefix = "debrid_xtream_db_"
        // The sidecars of the unsuffixed file, such as debrid_xtream_db-wal, match neither test.
        return file.name.startsWith(prefix)
      }
      // Files named with a sync-repository prefix: SyncRepository (and its prefixes) is not
      // written yet, and nothing builds this filter with another kind.
      else -> return false
    }
    }
}
