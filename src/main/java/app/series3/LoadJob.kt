package app.series3

/** One of the v2 series screen's flow collections (DetailFlowCollector [kind]), started by StateSyncLambda. */
class LoadJob(private val owner: SeriesDetailFragment, private val completion: Any?, private val kind: Int) {
    suspend operator fun invoke() = DetailFlowCollector(kind, owner).run()
}
