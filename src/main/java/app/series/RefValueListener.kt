/*
 * Captures the value bound at one parameter position of a SQLite program into a shared Ref holder.
 * A caller can pass this object wherever a SupportSQLiteProgram is expected and then read
 * holder.element. Each bind call checks the position and ignores all others.
 */
package app.series

import androidx.sqlite.db.SupportSQLiteProgram
import kotlin.jvm.internal.Ref

/**
 * index is zero-based, while SQLite bind positions start at 1, so index 0 matches bindString(1,
 * ...). Both kind branches store the same way, and a later bind to that position replaces the
 * earlier value.
 */
class RefValueListener(
    private val index: Int,
    private val holder: Ref.ObjectRef<Any?>,
    private val kind: Int
) : SupportSQLiteProgram {

        override fun close() {
            when (kind) {
                0 -> {}
                else -> {}
            }
        }

        override fun bindDouble(i: Int, value: Double) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        override fun bindBlob(i: Int, value: ByteArray) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        override fun bindString(i: Int, value: String) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        override fun bindLong(i: Int, value: Long) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        /**
         * A null binding at the matching position overwrites any value captured before.
         */
        override fun bindNull(i: Int) {
            if (kind == 0) {
                if (i == index + 1) holder.element = null
            } else {
                if (i == index + 1) holder.element = null
            }
        }

        /** Nothing is bound here, so there is nothing to clear. */
        override fun clearBindings() {}
    }
