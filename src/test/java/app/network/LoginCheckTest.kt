/*
 * Runs LoginCheck on the IO dispatcher against three backends. The first is an in-process JDK
 * HttpServer that records the raw query and accepts the login. The second is the Xtream stub,
 * given a wrong password. The third is a port nothing listens on. An accepting server gives true,
 * a rejection or a refused connection gives false, and blank or missing input gives null.
 */
package app.network

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.XtreamStubServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LoginCheckTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val queries = mutableListOf<String>()
    private val holder = HttpClientHolder(ApplicationProvider.getApplicationContext(), OkHttpClient())

    @After
    fun stop() = server.stop(0)

    /**
     * LoginCheck is invoked as a suspend CoroutineScope function, hence the unchecked cast.
     * withContext runs it on Dispatchers.IO, and runBlocking waits for the result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun check(base: String?, user: String?, pass: String?): Any? = runBlocking {
        withContext(Dispatchers.IO, LoginCheck(base, user, pass, holder, null) as suspend CoroutineScope.() -> Any?)
    }

    @Test
    fun loginRequestReachesPlayerApiWithEncodedCredentials() {
        server.createContext("/player_api.php") { ex ->
            queries += ex.requestURI.rawQuery
            // A body whose user_info.auth is 1 is what the accepting server answers.
            val accepted = "{\"user_info\":{\"auth\":1}}".toByteArray()
            ex.sendResponseHeaders(200, accepted.size.toLong()); ex.responseBody.use { it.write(accepted) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/"
        assertEquals(true, check(base, "me", "p&w=1"))
        // The & and = in the password arrive as %26 and %3D, so they cannot split the query into
        // extra parameters.
        assertEquals(listOf("username=me&password=p%26w%3D1&action=login"), queries)
    }

    @Test
    fun aWrongPasswordIsFalse() {
        val xtream = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        try {
            assertEquals(false, check(xtream.baseUrl, "demo", "wrong"))
        } finally {
            xtream.stop()
        }
    }

    @Test
    fun unreachableServerIsFalseAndBlankInputIsNotTried() {
        // Binds a free port and closes it at once, so connecting there is refused.
        val port = ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertEquals(false, check("http://127.0.0.1:$port", "me", "pw"))
        assertNull(check(" ", "me", "pw"))
        assertNull(check("http://127.0.0.1:$port", "me", null))
    }
}
