/*
 * Runs caller-supplied SQL on one connection with text-only arguments and maps the rows to either
 * EpgEntity or ReleaseLanguageEntity, chosen by kind. Both branches have the same shape: prepare,
 * bind each argument in order from position 1, look up column positions by name once, read every
 * row, and close the statement in finally. The list comes back typed as List<Any>, so callers must
 * cast it to the entity type that matches the kind they passed.
 */
package app.db.iptv

import app.languages.ReleaseLanguageEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

class SqlListQuery(
    val sql: String,
    val kind: Int,
    val args: List<String>,
) : (androidx.sqlite.SQLiteConnection) -> List<Any> {
    // kind 0 reads EPG rows, anything else reads release-language rows
    override fun invoke(connection: androidx.sqlite.SQLiteConnection): List<Any> {
        // kind only picks the row mapping and the SQL stays the caller's, so passing kind 0 with
        // SQL over another table fails at the first missing column name.
        when (kind) {
            0 -> {
                val _stmt = connection.prepare(sql)
                try {
                    var _argIndex = 1
                    for (_item in args) {
                        // Each element binds as text to the next placeholder starting at 1; in
                        // SQLite, any placeholder left unbound reads as NULL.
                        _stmt.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    val _columnIndexOfId = androidx.room.util.getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfChannelId = androidx.room.util.getColumnIndexOrThrow(_stmt, "channelId")
                    val _columnIndexOfStart = androidx.room.util.getColumnIndexOrThrow(_stmt, "start")
                    val _columnIndexOfStop = androidx.room.util.getColumnIndexOrThrow(_stmt, "stop")
                    val _columnIndexOfTitle = androidx.room.util.getColumnIndexOrThrow(_stmt, "title")
                    val _columnIndexOfDescription = androidx.room.util.getColumnIndexOrThrow(_stmt, "description")
                    val _columnIndexOfCategory = androidx.room.util.getColumnIndexOrThrow(_stmt, "category")
                    val _columnIndexOfCachedAt = androidx.room.util.getColumnIndexOrThrow(_stmt, "cachedAt")
                    // The result is an empty list, not null, when the query matches no rows.
                    val _result = mutableListOf<EpgEntity>()
                    while (_stmt.step()) {
                        val _item_1: EpgEntity
                        val _tmpId: Long
                        _tmpId = _stmt.getLong(_columnIndexOfId)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpTitle: String?
                        if (_stmt.isNull(_columnIndexOfTitle)) {
                            _tmpTitle = null
                        } else {
                            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                        }
                        val _tmpDescription: String?
                        if (_stmt.isNull(_columnIndexOfDescription)) {
                            _tmpDescription = null
                        } else {
                            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                        }
                        val _tmpCachedAt: Long
                        _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                        // Values go in by position, so this order must follow the EpgEntity
                        // constructor.
                        _item_1 = EpgEntity(_tmpId,_tmpChannelId,_tmpStart,_tmpStop,_tmpTitle,_tmpDescription,_tmpCategory,_tmpCachedAt)
                        _result.add(_item_1)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                val _stmt = connection.prepare(sql)
                try {
                    var _argIndex = 1
                    for (_item in args) {
                        _stmt.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    // Release-language rows need hash, languages, origin and updatedAt in the
                    // result set; a missing one throws here before any row is read.
                    val _columnIndexOfHash = androidx.room.util.getColumnIndexOrThrow(_stmt, "hash")
                    val _columnIndexOfLanguages = androidx.room.util.getColumnIndexOrThrow(_stmt, "languages")
                    val _columnIndexOfOrigin = androidx.room.util.getColumnIndexOrThrow(_stmt, "origin")
                    val _columnIndexOfUpdatedAt = androidx.room.util.getColumnIndexOrThrow(_stmt, "updatedAt")
                    val _result = mutableListOf<ReleaseLanguageEntity>()
                    while (_stmt.step()) {
                        val _item_1: ReleaseLanguageEntity
                        val _tmpHash: String
                        // None of these four columns is checked for NULL; all are read straight
                        // into non-null fields.
                        _tmpHash = _stmt.getText(_columnIndexOfHash)
                        val _tmpLanguages: String
                        _tmpLanguages = _stmt.getText(_columnIndexOfLanguages)
                        val _tmpOrigin: String
                        _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        // ReleaseLanguageEntity takes hash, languages, origin and updatedAt
                        // positionally, in this order.
                        _item_1 = ReleaseLanguageEntity(_tmpHash,_tmpLanguages,_tmpOrigin,_tmpUpdatedAt)
                        _result.add(_item_1)
                    }
                    // The list is handed back as List<Any>, and generic casts are unchecked on the
                    // JVM. A caller that passed one kind but casts to the other list type only
                    // fails when it touches an element.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        }
    }
}
