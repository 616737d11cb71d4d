/*
 * A second singleton SeriesDetailState, distinct from SeriesSentinel, held in INSTANCE.
 */
package app.series;

public final class VodSentinel extends SeriesDetailState {

    public static final VodSentinel INSTANCE = new VodSentinel();
}
