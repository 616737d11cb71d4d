package app.db.iptv

/**
 * Picks one of four actions by kind and returns Any: Unit after either delete, the threshold as a
 * Long for kind 2, and a List<x5.m_2> otherwise.
 */
class EpgMaintenanceQuery(
    val kind: Int,
    val threshold: Long,
) : (f5.a_2) -> Any {
    // kind 0 and 1 prune EPG rows, 2 returns the threshold itself, anything else reads work specs enqueued since it
    override fun invoke(connection: f5.a_2): Any {
        when (kind) {
            0 -> {
                // Strict less-than: a programme whose stop equals threshold is kept, and only rows
                // that ended earlier are removed.
                val _stmt = connection.W("DELETE FROM epg WHERE stop < ?")
                try {
                    _stmt.c(1, threshold)
                    _stmt.Q()
                    return Unit
                } finally {
                    _stmt.close()
                }
            }
            1 -> {
                // Prunes by when a row was cached, not by programme time. A row cached exactly at
                // threshold survives.
                val _stmt = connection.W("DELETE FROM epg WHERE cachedAt < ?")
                try {
                    _stmt.c(1, threshold)
                    _stmt.Q()
                    return Unit
                } finally {
                    _stmt.close()
                }
            }
            2 -> {
                // For kind 2 no statement runs and the connection is not touched.
                return threshold
            }
            else -> {
                // Inclusive lower bound, so specs last enqueued exactly at threshold are included.
                // Only states 2, 3 and 5 are returned, with the newest enqueue first.
                val _stmt = connection.W("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
                try {
                    _stmt.c(1, threshold)
                    // Every column the constructors need is located by name up front, and the loop
                    // then reads each row by these positions.
                    val _columnIndexOfId = ya.b_2.t(_stmt, "id")
                    val _columnIndexOfState = ya.b_2.t(_stmt, "state")
                    val _columnIndexOfWorkerClassName = ya.b_2.t(_stmt, "worker_class_name")
                    val _columnIndexOfInputMergerClassName = ya.b_2.t(_stmt, "input_merger_class_name")
                    val _columnIndexOfInput = ya.b_2.t(_stmt, "input")
                    val _columnIndexOfOutput = ya.b_2.t(_stmt, "output")
                    val _columnIndexOfInitialDelay = ya.b_2.t(_stmt, "initial_delay")
                    val _columnIndexOfIntervalDuration = ya.b_2.t(_stmt, "interval_duration")
                    val _columnIndexOfFlexDuration = ya.b_2.t(_stmt, "flex_duration")
                    val _columnIndexOfRunAttemptCount = ya.b_2.t(_stmt, "run_attempt_count")
                    val _columnIndexOfBackoffPolicy = ya.b_2.t(_stmt, "backoff_policy")
                    val _columnIndexOfBackoffDelayDuration = ya.b_2.t(_stmt, "backoff_delay_duration")
                    val _columnIndexOfLastEnqueueTime = ya.b_2.t(_stmt, "last_enqueue_time")
                    val _columnIndexOfMinimumRetentionDuration = ya.b_2.t(_stmt, "minimum_retention_duration")
                    val _columnIndexOfScheduleRequestedAt = ya.b_2.t(_stmt, "schedule_requested_at")
                    val _columnIndexOfRunInForeground = ya.b_2.t(_stmt, "run_in_foreground")
                    val _columnIndexOfOutOfQuotaPolicy = ya.b_2.t(_stmt, "out_of_quota_policy")
                    val _columnIndexOfPeriodCount = ya.b_2.t(_stmt, "period_count")
                    val _columnIndexOfGeneration = ya.b_2.t(_stmt, "generation")
                    val _columnIndexOfNextScheduleTimeOverride = ya.b_2.t(_stmt, "next_schedule_time_override")
                    val _columnIndexOfNextScheduleTimeOverrideGeneration = ya.b_2.t(_stmt, "next_schedule_time_override_generation")
                    val _columnIndexOfStopReason = ya.b_2.t(_stmt, "stop_reason")
                    val _columnIndexOfTraceTag = ya.b_2.t(_stmt, "trace_tag")
                    val _columnIndexOfBackoffOnSystemInterruptions = ya.b_2.t(_stmt, "backoff_on_system_interruptions")
                    val _columnIndexOfRequiredNetworkType = ya.b_2.t(_stmt, "required_network_type")
                    val _columnIndexOfRequiredNetworkRequest = ya.b_2.t(_stmt, "required_network_request")
                    val _columnIndexOfRequiresCharging = ya.b_2.t(_stmt, "requires_charging")
                    val _columnIndexOfRequiresDeviceIdle = ya.b_2.t(_stmt, "requires_device_idle")
                    val _columnIndexOfRequiresBatteryNotLow = ya.b_2.t(_stmt, "requires_battery_not_low")
                    val _columnIndexOfRequiresStorageNotLow = ya.b_2.t(_stmt, "requires_storage_not_low")
                    val _columnIndexOfTriggerContentUpdateDelay = ya.b_2.t(_stmt, "trigger_content_update_delay")
                    val _columnIndexOfTriggerMaxContentDelay = ya.b_2.t(_stmt, "trigger_max_content_delay")
                    val _columnIndexOfContentUriTriggers = ya.b_2.t(_stmt, "content_uri_triggers")
                    val _result = mutableListOf<x5.m_2>()
                    while (_stmt.Q()) {
                        val _item: x5.m_2
                        val _tmpId: String
                        _tmpId = _stmt.G(_columnIndexOfId)
                        val _tmpState: p5.h0_2
                        // state, backoff_policy, out_of_quota_policy and required_network_type are
                        // stored as integers and narrowed with toInt before being passed on.
                        _tmpState = android.support.v4.media.session.b_2.z(_stmt.getLong(_columnIndexOfState).toInt())
                        val _tmpWorkerClassName: String
                        _tmpWorkerClassName = _stmt.G(_columnIndexOfWorkerClassName)
                        val _tmpInputMergerClassName: String
                        _tmpInputMergerClassName = _stmt.G(_columnIndexOfInputMergerClassName)
                        val _tmpInput: p5.i
                        _tmpInput = p5.i0_2.n(_stmt.getBlob(_columnIndexOfInput))
                        val _tmpOutput: p5.i
                        _tmpOutput = p5.i0_2.n(_stmt.getBlob(_columnIndexOfOutput))
                        val _tmpInitialDelay: Long
                        _tmpInitialDelay = _stmt.getLong(_columnIndexOfInitialDelay)
                        val _tmpIntervalDuration: Long
                        _tmpIntervalDuration = _stmt.getLong(_columnIndexOfIntervalDuration)
                        val _tmpFlexDuration: Long
                        _tmpFlexDuration = _stmt.getLong(_columnIndexOfFlexDuration)
                        val _tmpRunAttemptCount: Int
                        _tmpRunAttemptCount = _stmt.getLong(_columnIndexOfRunAttemptCount).toInt()
                        val _tmpBackoffPolicy: p5.a_2
                        _tmpBackoffPolicy = android.support.v4.media.session.b_2.w(_stmt.getLong(_columnIndexOfBackoffPolicy).toInt())
                        val _tmpBackoffDelayDuration: Long
                        _tmpBackoffDelayDuration = _stmt.getLong(_columnIndexOfBackoffDelayDuration)
                        val _tmpLastEnqueueTime: Long
                        _tmpLastEnqueueTime = _stmt.getLong(_columnIndexOfLastEnqueueTime)
                        val _tmpMinimumRetentionDuration: Long
                        _tmpMinimumRetentionDuration = _stmt.getLong(_columnIndexOfMinimumRetentionDuration)
                        val _tmpScheduleRequestedAt: Long
                        _tmpScheduleRequestedAt = _stmt.getLong(_columnIndexOfScheduleRequestedAt)
                        val _tmpRunInForeground: Boolean
                        // Any nonzero stored value reads as true. Because the check comes after
                        // toInt, 4294967296 truncates to 0 and reads as false. The requires_*
                        // flags below behave the same way.
                        _tmpRunInForeground = _stmt.getLong(_columnIndexOfRunInForeground).toInt() != 0
                        val _tmpOutOfQuotaPolicy: p5.f0_2
                        _tmpOutOfQuotaPolicy = android.support.v4.media.session.b_2.y(_stmt.getLong(_columnIndexOfOutOfQuotaPolicy).toInt())
                        val _tmpPeriodCount: Int
                        _tmpPeriodCount = _stmt.getLong(_columnIndexOfPeriodCount).toInt()
                        val _tmpGeneration: Int
                        _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration).toInt()
                        val _tmpNextScheduleTimeOverride: Long
                        _tmpNextScheduleTimeOverride = _stmt.getLong(_columnIndexOfNextScheduleTimeOverride)
                        val _tmpNextScheduleTimeOverrideGeneration: Int
                        _tmpNextScheduleTimeOverrideGeneration = _stmt.getLong(_columnIndexOfNextScheduleTimeOverrideGeneration).toInt()
                        val _tmpStopReason: Int
                        _tmpStopReason = _stmt.getLong(_columnIndexOfStopReason).toInt()
                        // trace_tag is the only nullable text column in this query.
                        val _tmpTraceTag: String?
                        if (_stmt.isNull(_columnIndexOfTraceTag)) {
                            _tmpTraceTag = null
                        } else {
                            _tmpTraceTag = _stmt.G(_columnIndexOfTraceTag)
                        }
                        val _tmpBackoffOnSystemInterruptions: Boolean?
                        val _tmp: Int?
                        if (_stmt.isNull(_columnIndexOfBackoffOnSystemInterruptions)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getLong(_columnIndexOfBackoffOnSystemInterruptions).toInt()
                        }
                        // A NULL column stays null instead of becoming false. A stored 0 gives
                        // false and any other value gives true.
                        _tmpBackoffOnSystemInterruptions = _tmp?.let { it != 0 }
                        val _tmpRequiredNetworkType: p5.x_2
                        _tmpRequiredNetworkType = android.support.v4.media.session.b_2.x(_stmt.getLong(_columnIndexOfRequiredNetworkType).toInt())
                        val _tmpRequiredNetworkRequest: y5.e_2
                        // required_network_request and content_uri_triggers are blobs and are read
                        // with no isNull check.
                        _tmpRequiredNetworkRequest = android.support.v4.media.session.b_2.X(_stmt.getBlob(_columnIndexOfRequiredNetworkRequest))
                        val _tmpRequiresCharging: Boolean
                        _tmpRequiresCharging = _stmt.getLong(_columnIndexOfRequiresCharging).toInt() != 0
                        val _tmpRequiresDeviceIdle: Boolean
                        _tmpRequiresDeviceIdle = _stmt.getLong(_columnIndexOfRequiresDeviceIdle).toInt() != 0
                        val _tmpRequiresBatteryNotLow: Boolean
                        _tmpRequiresBatteryNotLow = _stmt.getLong(_columnIndexOfRequiresBatteryNotLow).toInt() != 0
                        val _tmpRequiresStorageNotLow: Boolean
                        _tmpRequiresStorageNotLow = _stmt.getLong(_columnIndexOfRequiresStorageNotLow).toInt() != 0
                        val _tmpTriggerContentUpdateDelay: Long
                        _tmpTriggerContentUpdateDelay = _stmt.getLong(_columnIndexOfTriggerContentUpdateDelay)
                        val _tmpTriggerMaxContentDelay: Long
                        _tmpTriggerMaxContentDelay = _stmt.getLong(_columnIndexOfTriggerMaxContentDelay)
                        val _tmpContentUriTriggers = android.support.v4.media.session.b_2.g(_stmt.getBlob(_columnIndexOfContentUriTriggers))
                        val _tmpConstraints: p5.f_2
                        // The constraint fields are grouped into p5.f_2 first. Its argument order
                        // differs from the read order: the network request comes before the
                        // network type.
                        _tmpConstraints = p5.f_2(_tmpRequiredNetworkRequest,_tmpRequiredNetworkType,_tmpRequiresCharging,_tmpRequiresDeviceIdle,_tmpRequiresBatteryNotLow,_tmpRequiresStorageNotLow,_tmpTriggerContentUpdateDelay,_tmpTriggerMaxContentDelay,_tmpContentUriTriggers)
                        // Arguments are positional, and the constraints object sits between the
                        // flex duration and the run attempt count.
                        _item = x5.m_2(_tmpId,_tmpState,_tmpWorkerClassName,_tmpInputMergerClassName,_tmpInput,_tmpOutput,_tmpInitialDelay,_tmpIntervalDuration,_tmpFlexDuration,_tmpConstraints,_tmpRunAttemptCount,_tmpBackoffPolicy,_tmpBackoffDelayDuration,_tmpLastEnqueueTime,_tmpMinimumRetentionDuration,_tmpScheduleRequestedAt,_tmpRunInForeground,_tmpOutOfQuotaPolicy,_tmpPeriodCount,_tmpGeneration,_tmpNextScheduleTimeOverride,_tmpNextScheduleTimeOverrideGeneration,_tmpStopReason,_tmpTraceTag,_tmpBackoffOnSystemInterruptions)
                        _result.add(_item)
                    }
                    // If nothing matches, the result is an empty list.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        }
    }
}
