package app.player

/*
 * Library copy, out of the build: the first commit's SeamlessSwitchController.performSeamlessSwitch
 * inlined media3's ExoPlayerImpl playlist replacement (removeMediaItemsInternal, setMediaItems,
 * prepare, seekTo, setPlayWhenReady) under the shrunk names of that build. The built
 * SeamlessSwitchController calls the same public Player API instead:
 * removeMediaItems(0, Int.MAX_VALUE), setMediaItems, prepare, seekTo, playWhenReady.
 */
private fun performSeamlessSwitchLibraryCopy(player: Any, activity: LivePlayerScreen, session: PlaybackSession, newUrl: String) {
        val playerImpl = player as g2.b0_2
        playerImpl.P1()

        // Clear the playlist: remove every media item from index 0 to the end.
        val basePlayer = player as ai.o1_2
        val holders = playerImpl.E
        playerImpl.V1()
        val size = holders.size
        // Math.min(Int.MAX_VALUE, size) always equals size, so the range 0 until toIndex covers
        // every item. For example, size 3 gives toIndex 3 and indices 0..2.
        val toIndex = Math.min(Int.MAX_VALUE, size)
        // With an empty playlist no removal work or message is done, and the new item is set
        // directly.
        if (size > 0 && toIndex != 0) {
            val oldInfo = playerImpl.A0
            val oldIndex = playerImpl.r1(oldInfo)
            val oldPositionMs = playerImpl.j1(oldInfo)
            val oldTimeline = oldInfo.a
            val oldSize = holders.size
            playerImpl.X++
            playerImpl.E1(toIndex)
            val newTimeline = g2.e1_2(holders, playerImpl.b0)
            var periodPosition: Pair<*, *>
            // With both timelines non-empty, the old period position is kept when its uid is still
            // in the new timeline. Otherwise the window at newIndex is used, or index -1 with
            // -9223372036854775807L (Long.MIN_VALUE + 1) when newIndex is -1.
            if (!oldTimeline.p() && !newTimeline.p()) {
                periodPosition = oldTimeline.i(playerImpl.a_3 as w1.p0_2, playerImpl.D, oldIndex, z1.u_2.M(oldPositionMs))
                val periodUid = periodPosition.first
                if (newTimeline.b(periodUid) == -1) {
                    val newIndex = g2.i0_2.O(
                        playerImpl.a_3 as w1.p0_2, playerImpl.D, playerImpl.V, playerImpl.W,
                        periodUid, oldTimeline, newTimeline,
                    )
                    if (newIndex != -1) {
                        val window = playerImpl.a_3 as w1.p0_2
                        newTimeline.m(newIndex, window, 0L)
                        periodPosition = playerImpl.z1(newTimeline, newIndex, z1.u_2.W(window.l))
                    } else {
                        periodPosition = playerImpl.z1(newTimeline, -1, -9223372036854775807L)
                    }
                }
            } else {
                // Going from non-empty to empty passes index -1 and the same sentinel position.
                // Any other case carries over the old index and position.
                val emptied = !oldTimeline.p() && newTimeline.p()
                periodPosition = playerImpl.z1(
                    newTimeline,
                    if (!emptied) oldIndex else -1,
                    if (!emptied) oldPositionMs else -9223372036854775807L,
                )
            }
            val removedInfo = playerImpl.y1(oldInfo, newTimeline, periodPosition)
            val state = removedInfo.e
            val newInfo =
                if (state != 1 && state != 4 && toIndex > 0 && toIndex == oldSize && oldIndex >= removedInfo.a.o()) {
                    removedInfo.g(4)
                } else {
                    removedInfo
                }
            val internalPlayer = playerImpl.A
            val shuffleOrder = playerImpl.b0
            val playbackHandler = internalPlayer.y
            val message = z1.s_2.b()
            // The removal range 0 until toIndex and the shuffle order are sent through
            // internalPlayer's handler.
            message.a = playbackHandler.a.obtainMessage(20, 0, toIndex, shuffleOrder)
            message.b()
            playerImpl.T1(newInfo, 0, !newInfo.b.a.equals(playerImpl.A0.b.a), 4, playerImpl.o1(newInfo), -1, false)
        }

        // Set the new stream as the only media item and prepare it.
        playerImpl.H1(da.i0_2.v(activity.buildMediaItem(newUrl)))
        playerImpl.B1()

        // Restore the saved position, if any
        val position = session.positionMs
        if (position > 0L) {
            basePlayer.T0(5, position)
        }
        playerImpl.J1(true)
}
