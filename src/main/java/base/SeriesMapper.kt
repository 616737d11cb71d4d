package base

/** Base of the events of the series browse screen (app.series.SelectCategory). */
abstract class SeriesMapper
