package app.guide2

/**
 * Suspends on the DAO lookup. Callers treat a non-null result as "this stream is a favourite".
 */
internal suspend fun GuideFragment.favoriteCheck(streamId: String) =
    favoriteDao.getById(streamId)
