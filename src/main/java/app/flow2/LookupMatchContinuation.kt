/*
 * Calls fetchMatch on the repository when kind is 0 and fetchMatchOnIo for any other kind.
 */
package app.flow2

private suspend fun lookupMatch(kind: Int, repository: TmdbRepository, tmdbId: Int): TmdbMatch? =
    if (kind == 0) repository.fetchMatch(tmdbId) else repository.fetchMatchOnIo(tmdbId)
