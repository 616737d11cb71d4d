/*
 * Builds database names from a fixed base name and an optional fingerprint, and lists the files in
 * the database directory that the kind-0 filter accepts.
 */
package app.database.files

import android.content.Context
import java.io.File

internal object DatabaseFiles {
  fun listDatabaseFiles(context: Context): List<File> {
    val dbFile = context.getDatabasePath(DB_NAME_BASE)
    val parent = dbFile.parentFile ?: return emptyList()
    return parent.listFiles(DatabaseFileFilter(0))?.toList() ?: emptyList()
  }

  @Volatile
  var activeFingerprint: String = ""

  /**
   * An empty fingerprint returns the bare base name; "abc" returns the base name plus "_abc".
   */
  fun databaseName(fingerprint: String): String {
    return if (fingerprint.isEmpty()) {
      DB_NAME_BASE
    } else {
      "${DB_NAME_BASE}_$fingerprint"
    }
  }

  private const val DB_NAME_BASE = "debrid_xtream_db"
  val SIDECAR_SUFFIXES = listOf("-wal", "-shm")
}
