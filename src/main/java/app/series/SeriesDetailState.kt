package app.series

/** What the series detail screen shows: loading, a detail, or an error. */
abstract class SeriesDetailState
