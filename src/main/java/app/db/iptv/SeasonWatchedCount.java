/*
 * Immutable pair of a season number and its watched-episode count, compared by value: two
 * instances are equal exactly when both numbers match.
 */
package app.db.iptv;

import app.shared.SharedFunctions;

public final class SeasonWatchedCount {

    public final int seasonNumber;
    public final int watchedEpisodes;

    public SeasonWatchedCount(int seasonNumber, int watchedEpisodes) {
        this.seasonNumber = seasonNumber;
        this.watchedEpisodes = watchedEpisodes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SeasonWatchedCount)) return false;
        SeasonWatchedCount seasonWatchedCount = (SeasonWatchedCount) obj;
        if (this.seasonNumber != seasonWatchedCount.seasonNumber) return false;
        return this.watchedEpisodes == seasonWatchedCount.watchedEpisodes;
    }

    @Override
    public final int hashCode() {
        // Hash is season * 31 + watched, so season 2 with 5 watched gives 67. Equal pairs hash
        // alike, but distinct pairs can collide: (0, 31) and (1, 0) both give 31.
        return (this.seasonNumber * 31) + this.watchedEpisodes;
    }

    @Override
    public final String toString() {
        return SharedFunctions.format("SeasonWatchedCount(season_number=", this.seasonNumber, ", watchedEpisodes=", this.watchedEpisodes, ")");
    }
}
