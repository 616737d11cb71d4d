/*
 * Runs UnifiedSourceProvider and PlaybackResolver from the application's DI graph against local
 * TMDB, addon, debrid and Xtream servers. setUp writes the servers' base URLs, keys and addon list
 * into shared preferences before reading the component, so the providers built from it call the
 * local servers. A Firestore document stores verified languages for one hash. The first test
 * follows a movie and an episode from TMDB id to sources with cache state, languages and links,
 * then plays them. The second logs into an Xtream server, syncs, and matches its movie by title.
 */
package app.sources

import addonstub.AddonStubServer
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.di.ApplicationComponent
import app.settings2.AddonRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.debrid.model.DebridFailureType
import debridstub.DebridStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.renvalor.debridxtreamiptv.data.model.SyncType
import repository.CacheState
import repository.Stream
import repository.XtreamRepository
import tmdbstub.TmdbStubServer
import xtream.XtreamStubServer
import java.io.File

/** The sources of a title through the DI graph, against the TMDB, addon and debrid stand-ins. */
@RunWith(RobolectricTestRunner::class)
class UnifiedSourceProviderTest {
    /**
     * The three servers start whenever a test instance is built, which JUnit does once per test
     * method, and tearDown stops them.
     */
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
    private val addon = AddonStubServer(File("../stubs/addon/addon-data.json")).start()
    private val debrid = DebridStubServer(File("../stubs/debrid/debrid-data.json")).start()
    private lateinit var component: ApplicationComponent

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        // The ServiceHosts prefs send TMDB calls to the local server's 3/ path and addon calls to
        // the debrid server, and supply a TMDB key.
        app.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/")
            .putString(ServiceHosts.ADDON_BASE_URL, debrid.baseUrl)
            .putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
        // Stores a debrid key in the credentials preferences.
        app.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("real_debrid_key", "rd-local-key").commit()
        // One addon is configured, by the URL of its manifest.
        AddonRepository(app).saveStremioAddonUrls(listOf(addon.baseUrl + "manifest.json"))
        // the registry's addon finds the same files again
        AddonRepository(app).getPrefs().edit().putString("pref_addon_registry_url", addon.baseUrl + "registry.json").commit()
        // Verified languages for the hash made of 40 b characters; the uncached source with that
        // hash must report exactly this list.
        FirebaseFirestore.getInstance().collection("release_languages").document("b".repeat(40))
            .set(mapOf<String, Any>("languages" to listOf("en", "fr", "de")))
        // The component is read only after all the preferences above have been written.
        component = app.generatedComponent() as ApplicationComponent
    }

    @After
    fun tearDown() {
        tmdb.stop(); addon.stop(); debrid.stop()
    }

    @Test
    fun aMoviesSourcesCarryTheirDebridStateLanguagesAndPlayableLinks() = runBlocking {
        val provider = component.unifiedSourcesProvider.get() as UnifiedSourceProvider
        // TMDB id 9001 -> tt9000001 -> the addons' four files -> the debrid API's answer on the three torrents
        val sources = provider.fetchSources("9001", 0, 0, "Harbor Lights", "2024", "movie")
        // Sources are keyed by stream_id: a torrent's id is its hash, and a direct file's id is
        // its URL.
        val byId = sources.associateBy { it.vod.stream_id }
        val cached = byId.getValue("a".repeat(40))
        val uncached = byId.getValue("b".repeat(40))
        val direct = byId.getValue(addon.baseUrl + "files/harbor-720p.mp4")
        assertEquals(4, sources.size)
        assertEquals(CacheState.VERIFIED_CACHED, cached.cacheState)
        assertEquals(debrid.baseUrl + "dl/${"a".repeat(40)}/0", cached.vod.direct_source)
        assertEquals(listOf("en"), cached.languages)
        assertEquals("Local Registry Addon", cached.displayName)
        // the cloud's verified languages replace the parsed ones
        assertEquals(CacheState.UNCACHED, uncached.cacheState)
        assertEquals(listOf("en", "fr", "de"), uncached.languages)
        // The size in bytes comes from the addon data: 700 × 1 048 576 = 734 003 200.
        assertEquals(734003200L, direct.sizeBytes)
        // an episode, as the series screen asks (no media type): TMDB show 7001 -> tt7000001:1:1
        val episode = provider.fetchSources("7001", 1, 1, "Signal Peak", null, null).single()
        assertEquals(debrid.baseUrl + "dl/${"c".repeat(40)}/3", episode.vod.direct_source)

        val router = component.sourceRouterProvider.get() as PlaybackResolver
        // Playing the uncached hash returns an Error with NOT_CACHED instead of a link.
        val played = router.play("debrid", null, false, uncached.vod.stream_id, uncached.vod.direct_source, null, null, null, true)
        assertEquals(DebridFailureType.NOT_CACHED, (played as Error).failureType)
        // A bare magnet with an upper-case hash and fileIdx 0 resolves to the same lower-case link
        // as the cached source.
        val link = router.play("debrid", null, false, null, "magnet:?xt=urn:btih:${"A".repeat(40)}", null, null, null, true, fileIdx = 0)
        assertEquals(SourceResult.Success(debrid.baseUrl + "dl/${"a".repeat(40)}/0"), link)
        // A direct file URL comes back from play unchanged.
        assertEquals(SourceResult.Success(direct.vod.direct_source!!), router.play("debrid", null, false, direct.vod.stream_id, direct.vod.direct_source, null, null, null, true))
    }

    @Test
    fun aMovieOfTheIptvServerIsASourceOfTheTitle() = runBlocking {
        // Started inside the test and stopped in finally, so a failed assertion still frees the
        // port.
        val xtream = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        try {
            val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
            repository.login(xtream.baseUrl, "demo", "demo123")
            // force = true runs the initial sync even if one was already recorded, filling the
            // database that fetchIptvSources searches.
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            val provider = component.unifiedSourcesProvider.get() as UnifiedSourceProvider
            // the server names it without the year; series have no IPTV movie sources
            val iptv = provider.fetchIptvSources("tt0000301", "The Long Road (2019)", "301", "movie").single()
            // The link is built from the server base, movie, the username, the password and the
            // stream id plus .mp4.
            assertEquals(xtream.baseUrl + "movie/demo/demo123/301.mp4", iptv.vod.direct_source)
            assertEquals(CacheState.VERIFIED_CACHED, iptv.cacheState)
            assertEquals(emptyList<Stream>(), provider.fetchIptvSources("tt0000301", "The Long Road", "301", "series"))
        } finally {
            xtream.stop()
        }
    }
}
