/*
 * Holds the chosen playback source and two debrid playback flags as one value with field-wise
 * equality and hashing.
 */
package app.movie.detail;

import app.player.PlaybackSource;

public final class MoviePlaybackFlags
{
    public final PlaybackSource playbackSource;
    public final boolean directDebridPlayback;
    public final boolean resolverBackedDebridPlayback;

    public MoviePlaybackFlags(final PlaybackSource playbackSource, final boolean directDebridPlayback, final boolean resolverBackedDebridPlayback) {
        this.playbackSource = playbackSource;
        this.directDebridPlayback = directDebridPlayback;
        this.resolverBackedDebridPlayback = resolverBackedDebridPlayback;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MoviePlaybackFlags)) {
            return false;
        }
        final MoviePlaybackFlags moviePlaybackFlags = (MoviePlaybackFlags)o;
        // playbackSource is compared by reference, not equals, so two distinct but equal instances
        // count as different.
        if (this.playbackSource != moviePlaybackFlags.playbackSource) {
            return false;
        }
        if (this.directDebridPlayback != moviePlaybackFlags.directDebridPlayback) {
            return false;
        }
        if (this.resolverBackedDebridPlayback != moviePlaybackFlags.resolverBackedDebridPlayback) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final PlaybackSource playbackSource = this.playbackSource;
        int hashCode;
        // A null source is allowed: it hashes to 0 and equals only another null source.
        if (playbackSource == null) {
            hashCode = 0;
        }
        else {
            hashCode = playbackSource.hashCode();
        }
        final boolean directDebridPlayback = this.directDebridPlayback;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so each flag
        // hashes like a boxed Boolean.
        final int n = 1231;
        int n2;
        if (directDebridPlayback) {
            n2 = 1231;
        }
        else {
            n2 = 1237;
        }
        // Example: null source, direct true, resolver false gives (0 * 31 + 1231) * 31 + 1237 =
        // 39398.
        final int n3 = (hashCode * 31 + n2) * 31;
        int n4 = n;
        // n4 keeps 1231 unless the resolver flag is false.
        if (!this.resolverBackedDebridPlayback) {
            n4 = 1237;
        }
        return n3 + n4;
    }

    @Override
    public final String toString() {
        return "MoviePlaybackFlags(playbackSource=" + this.playbackSource + ", directDebridPlayback=" + this.directDebridPlayback + ", resolverBackedDebridPlayback=" + this.resolverBackedDebridPlayback + ")";
    }
}
