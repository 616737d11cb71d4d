package app.database.files

import java.io.File
import java.io.FileFilter
import repository.SyncRepository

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
      else -> {
        for (prefix in SyncRepository.prefixes) {
          if (file.name.startsWith("${prefix}_")) return true
        }
        return false
      }
    }
    }
}
