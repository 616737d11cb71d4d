/*
 * Single shared SeriesDetailState object, reached through INSTANCE.
 */
package app.series;

public final class SeriesSentinel extends SeriesDetailState {

    public static final SeriesSentinel INSTANCE = new SeriesSentinel();
}
