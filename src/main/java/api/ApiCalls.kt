package api

import app.series3.SeriesDetailFragment

/** The v2 series screen as the host its action controller calls back into. */
class ApiCalls(@JvmField val fragment: SeriesDetailFragment)
