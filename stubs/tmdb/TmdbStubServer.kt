// Stand-in for the TMDB v3 API (api.themoviedb.org/3), for tests and for running the app on this machine: the
// calls of api.TmdbService (discover movie/tv with genre and year filters, trending, search movie/tv, genre lists,
// tv details, seasons, external ids, movie details with credits, movie credits and similar movies) over
// the titles of its data file, checking the API key as TMDB does. Give the app http://127.0.0.1:PORT/3/.
package tmdbstub

import com.google.gson.JsonObject
import stubcommon.StubReply
import stubcommon.StubRequest
import stubcommon.StubServer
import java.io.File

class TmdbStubServer(dataFile: File, port: Int = 0) : StubServer(dataFile, port) {
    private val key = data.get("api_key").asString

    override fun handle(request: StubRequest): StubReply {
        // Only the api_key parameter is checked; TMDB also accepts a bearer token in the
        // Authorization header.
        if (request.query["api_key"] != key) return StubReply.json(mapOf("status_code" to 7, "status_message" to "Invalid API key: You must be granted a valid key."), 401)
        val parts = request.path.removePrefix("/3/").trim('/').split('/')
        return when {
            parts == listOf("discover", "movie") -> discover(list("movies"), request, "primary_release_date.gte", "release_date")
            parts == listOf("discover", "tv") -> discover(list("shows"), request, "first_air_date.gte", "first_air_date")
            // Ignores the page parameter and always answers page 1, whereas TMDB pages trending
            // results.
            parts == listOf("trending", "movie", "week") -> page(list("movies").sortedByDescending { it.get("popularity").asDouble }.map(::summary), 1)
            parts == listOf("trending", "tv", "week") -> page(list("shows").sortedByDescending { it.get("popularity").asDouble }.map(::summary), 1)
            parts == listOf("search", "movie") -> {
                val q = request.query["query"].orEmpty().lowercase()
                page(list("movies").filter { q.isNotEmpty() && it.get("title").asString.lowercase().contains(q) }.map(::summary), 1)
            }
            // Same list for movie and tv, whereas TMDB keeps separate genre lists at
            // /genre/movie/list and /genre/tv/list.
            parts.size == 3 && parts[0] == "genre" -> StubReply.json(mapOf("genres" to data.getAsJsonArray("genres")))
            parts.size == 3 && parts[0] == "movie" && parts[2] == "credits" -> find("movies", parts[1])?.let { m ->
                StubReply.json(mapOf("id" to m.get("id").asInt, "cast" to m.getAsJsonArray("cast"), "crew" to m.getAsJsonArray("crew")))
            } ?: notFound()
            parts.size == 3 && parts[0] == "movie" && parts[2] == "similar" -> find("movies", parts[1])?.let { m ->
                val genres = m.getAsJsonArray("genre_ids").map { it.asInt }.toSet()
                page(list("movies").filter { it != m && it.getAsJsonArray("genre_ids").any { g -> g.asInt in genres } }.map(::summary), 1)
            } ?: notFound()
            parts == listOf("search", "tv") -> {
                val q = request.query["query"].orEmpty().lowercase()
                page(list("shows").filter { q.isNotEmpty() && it.get("name").asString.lowercase().contains(q) }.map(::summary), 1)
            }
            parts.size == 2 && parts[0] == "movie" -> find("movies", parts[1])?.let { m ->
                val copy = m.deepCopy()
                if (request.query["append_to_response"]?.contains("credits") == true) {
                    copy.add("credits", com.google.gson.JsonObject().apply { add("cast", m.get("cast")); add("crew", m.get("crew")) })
                }
                copy.remove("cast"); copy.remove("crew")
                StubReply.json(copy)
            } ?: notFound()
            parts.size == 2 && parts[0] == "tv" -> find("shows", parts[1])?.let { show ->
                val copy = show.deepCopy()
                copy.getAsJsonArray("seasons")?.forEach { s -> s.asJsonObject.remove("episodes") }
                StubReply.json(copy)
            } ?: notFound()
            parts.size == 3 && parts[0] == "tv" && parts[2] == "external_ids" -> find("shows", parts[1])?.let { show ->
                StubReply.json(mapOf("id" to show.get("id").asInt, "imdb_id" to show.get("imdb_id")?.asString))
            } ?: notFound()
            parts.size == 4 && parts[0] == "tv" && parts[2] == "season" -> {
                val season = find("shows", parts[1])?.let { list("seasons", it) }?.firstOrNull { it.get("season_number").asString == parts[3] }
                season?.let { StubReply.json(it) } ?: notFound()
            }
            else -> notFound()
        }
    }

    private fun find(kind: String, id: String) = list(kind).firstOrNull { it.get("id").asString == id }

    private fun notFound() = StubReply.json(mapOf("status_code" to 34, "status_message" to "The resource you requested could not be found."), 404)

    /** Titles matching the language and date filters, most popular (or best voted) first, 20 a page. */
    private fun discover(all: List<JsonObject>, request: StubRequest, dateParam: String, dateField: String): StubReply {
        val lang = request.query["with_original_language"]
        val since = request.query[dateParam]
        // A single id only: a comma or pipe list, which TMDB accepts, gives null here and drops
        // the genre filter.
        val genre = request.query["with_genres"]?.toIntOrNull()
        // Either year parameter filters either kind; TMDB reads primary_release_year for movies,
        // first_air_date_year for tv.
        val year = (request.query["primary_release_year"] ?: request.query["first_air_date_year"]).orEmpty()
        // Any other sort_by, and an .asc order, ranks by descending popularity here; TMDB sorts by
        // the key and direction given.
        val sortKey = if (request.query["sort_by"]?.startsWith("vote_average") == true) "vote_average" else "popularity"
        val matching = all.filter { t ->
            (lang.isNullOrEmpty() || t.get("original_language")?.asString == lang) &&
                (since.isNullOrEmpty() || t.get(dateField)?.asString.orEmpty() >= since) &&
                (genre == null || t.getAsJsonArray("genre_ids").any { it.asInt == genre }) &&
                t.get(dateField)?.asString.orEmpty().startsWith(year)
        }.sortedByDescending { it.get(sortKey)?.asDouble ?: 0.0 }.map(::summary)
        return page(matching, request.query["page"]?.toIntOrNull() ?: 1)
    }

    private fun summary(t: JsonObject): JsonObject = t.deepCopy().apply { remove("seasons"); remove("imdb_id"); remove("cast"); remove("crew") }

    private fun page(items: List<JsonObject>, page: Int): StubReply {
        val pages = maxOf(1, (items.size + 19) / 20)
        return StubReply.json(mapOf("page" to page, "results" to items.drop((page - 1) * 20).take(20), "total_pages" to pages, "total_results" to items.size))
    }

    companion object {
        /** Serves DATA_FILE on 127.0.0.1:PORT (0 = a free one) until stopped: `TmdbStubServer PORT DATA_FILE`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = TmdbStubServer(File(args[1]), args[0].toInt()).start()
            println("TmdbStubServer serving " + server.baseUrl)
        }
    }
}
