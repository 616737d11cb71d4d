package app.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the host's background task on the IO dispatcher; 0 selects task 1, any other value task 3.
private suspend fun PlayerHost.prefetch(isNext: Int) =
    withContext(Dispatchers.IO, PlayerHostIoTask(this, null, if (isNext == 0) 1 else 3))
