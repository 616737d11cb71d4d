package app.series

/** Where focus was on the series tab when it was left: the series grid. */
enum class ZapHolder { SERIES }
