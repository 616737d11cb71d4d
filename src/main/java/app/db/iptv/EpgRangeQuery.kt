/*
 * Runs caller-supplied SQL on one connection and maps every result row to an EpgEntity. The
 * caller's text arguments fill the first placeholders and the start and end times fill the two
 * after them, so the SQL must put its time placeholders last. Column positions are looked up by
 * name once and reused for each row. The statement is closed whether mapping succeeds or throws.
 */
package app.db.iptv

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

class EpgRangeQuery(
    val sql: String,
    val args: List<String>,
    val argCount: Int,
    val startTime: Long,
    val endTime: Long,
) : (androidx.sqlite.SQLiteConnection) -> List<EpgEntity> {
    override fun invoke(connection: androidx.sqlite.SQLiteConnection): List<EpgEntity> {
        val _stmt = connection.prepare(sql)
        try {
            var _argIndex = 1
            for (_item in args) {
                _stmt.bindText(_argIndex, _item)
                _argIndex++
            }
            // the two time bounds are bound right after the list arguments
            _stmt.bindLong(argCount + 1, startTime)
            // argCount has to equal args.size. With three args, the text values fill 1 to 3,
            // startTime fills 4 and endTime fills 5. A smaller argCount would rebind one of the
            // earlier text slots with a time.
            _stmt.bindLong(argCount + 2, endTime)
            // getColumnIndexOrThrow fails before any row is read if the result set lacks any of
            // these eight names, so the caller's SELECT must return all of them.
            val _columnIndexOfId = androidx.room.util.getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfChannelId = androidx.room.util.getColumnIndexOrThrow(_stmt, "channelId")
            val _columnIndexOfStart = androidx.room.util.getColumnIndexOrThrow(_stmt, "start")
            val _columnIndexOfStop = androidx.room.util.getColumnIndexOrThrow(_stmt, "stop")
            val _columnIndexOfTitle = androidx.room.util.getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfDescription = androidx.room.util.getColumnIndexOrThrow(_stmt, "description")
            val _columnIndexOfCategory = androidx.room.util.getColumnIndexOrThrow(_stmt, "category")
            val _columnIndexOfCachedAt = androidx.room.util.getColumnIndexOrThrow(_stmt, "cachedAt")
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
                // Arguments are positional, so their order must match the EpgEntity constructor;
                // swapping two columns of the same type would still compile.
                _item_1 = EpgEntity(_tmpId,_tmpChannelId,_tmpStart,_tmpStop,_tmpTitle,_tmpDescription,_tmpCategory,_tmpCachedAt)
                _result.add(_item_1)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
