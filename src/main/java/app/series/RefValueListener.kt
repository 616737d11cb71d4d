package app.series

import g5.e_2
import kotlin.jvm.internal.Ref

/**
 * Stores into holder only the value whose position equals index + 1, so index 0 matches i = 1.
 * Both kinds behave the same, and a later call for the same position overwrites the earlier value.
 */
class RefValueListener(
    private val index: Int,
    private val holder: Ref.ObjectRef<Any?>,
    private val kind: Int
) : e_2 {

        /**
         * For either kind, closing leaves holder as it is.
         */
        override fun close() {
            when (kind) {
                0 -> {}
                else -> {}
            }
        }

        override fun a(i: Int, value: Double) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        override fun d(i: Int, value: ByteArray) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        override fun m(i: Int, value: String) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        override fun c(i: Int, value: Long) {
            if (kind == 0) {
                if (i == index + 1) holder.element = value
            } else {
                if (i == index + 1) holder.element = value
            }
        }

        /**
         * At the matching position, null replaces any value stored before.
         */
        override fun e(i: Int) {
            if (kind == 0) {
                if (i == index + 1) holder.element = null
            } else {
                if (i == index + 1) holder.element = null
            }
        }
    }
