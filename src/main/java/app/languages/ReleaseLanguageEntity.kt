/*
 * One row of release_languages: comma-joined languages, their origin and update time.
 */
package app.languages

data class ReleaseLanguageEntity(
    val hash: String,
    val languages: String,
    val origin: String,
    val updatedAt: Long
)
