/*
 * Dispatches on caseIndex to one of two network checks run on the IO dispatcher, optionally
 * bounded by a 4 s timeout through a second job built for the inner case.
 */
package app.player

import androidx.lifecycle.q_2
import app.network.HttpClientHolder
import app.network.LoginCheck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

// Runs the service's network checks on the IO dispatcher; cases 1 and 3 bound cases 0 and 2 with a 4 s timeout.
class ServiceRefreshJob(
    val service: MainActivity2,
    val caseIndex: Int,
) {
    /**
     * Any caseIndex other than 0, 1 or 2 takes the else branch, the timed form of case 2.
     */
    suspend fun run(): Any? = when (caseIndex) {
        0 -> withContext(
            Dispatchers.IO,
            q_2(HttpClientHolder(service.requireContext(), service.okHttpClient), null, 7) as suspend CoroutineScope.() -> Any?,
        )
        // Going past 4000 ms throws TimeoutCancellationException and cancels the inner work.
        1 -> withTimeout(4000) { ServiceRefreshJob(service, 0).run() }
        // Settings are read on the calling thread; only the login check moves to the IO
        // dispatcher.
        2 -> {
            val holder = HttpClientHolder(service.requireContext(), service.okHttpClient)
            val username = service.getSettings().getUsername()
            val password = service.getSettings().getPassword()
            val serverUrl = service.getSettings().getServerUrl()
            withContext(Dispatchers.IO) { LoginCheck(username, password, serverUrl, holder).run() }
        }
        else -> withTimeout(4000) { ServiceRefreshJob(service, 2).run() }
    }
}
