/*
 * Pairs the regular and debrid movie-play callbacks into one value compared field by field.
 */
package app.movie.detail;

import app.ui.KeyEventHandler;

public final class PlaybackCallbacks
{
    public final MovieDetailSetter onPlayMovie;
    public final KeyEventHandler onPlayDebridMovie;

    public PlaybackCallbacks(final MovieDetailSetter onPlayMovie, final KeyEventHandler onPlayDebridMovie) {
        this.onPlayMovie = onPlayMovie;
        this.onPlayDebridMovie = onPlayDebridMovie;
    }

    @Override
    public final boolean equals(final Object o) {
        // Fields of this object must be non-null, as equals and hashCode call methods on them.
        return this == o || (o instanceof PlaybackCallbacks && this.onPlayMovie.equals(((PlaybackCallbacks)o).onPlayMovie) && this.onPlayDebridMovie.equals(((PlaybackCallbacks)o).onPlayDebridMovie));
    }

    @Override
    public final int hashCode() {
        // With hashes 3 for onPlayMovie and 4 for onPlayDebridMovie the result is 3 * 31 + 4 = 97.
        return this.onPlayDebridMovie.hashCode() + this.onPlayMovie.hashCode() * 31;
    }

    @Override
    public final String toString() {
        // The "Callbacks" prefix matches MetadataCallbacks' output, so logs are told apart by
        // field names.
        return "Callbacks(onPlayMovie=" + this.onPlayMovie + ", onPlayDebridMovie=" + this.onPlayDebridMovie + ")";
    }
}
