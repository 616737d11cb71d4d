/*
 * Holds one library tab's items together with the status label and colours its cards share.
 */
package app.ui2

import app.content.DebridContentItem

data class LibBucket(
    val items: List<DebridContentItem>,
    val status: String,
    val statusColor: Int,
    val statusBg: Int,
)
