/*
 * Immutable bundle that a series screen passes around: four suppliers that read the debrid flag,
 * series id, name and release date from the activity on demand, plus the episode play handler.
 * equals, hashCode and toString follow the data-class pattern over all five fields, so two hosts
 * are equal only when each supplier and the handler are equal by their own equals.
 */
package app.series;

public final class Host {
    public final SeriesDetailSupplier isDebrid;
    public final EpisodePlayHandler onPlayEpisode;
    public final SeriesDetailSupplier seriesId;
    public final SeriesDetailSupplier seriesName;
    public final SeriesDetailSupplier seriesReleaseDate;

    /**
     * Parameters are taken in the order isDebrid, seriesId, seriesName, seriesReleaseDate, then
     * the handler. None may be null, since equals and hashCode dereference every field.
     */
    public Host(SeriesDetailSupplier seriesDetailSupplier, SeriesDetailSupplier seriesDetailSupplier2, SeriesDetailSupplier seriesDetailSupplier3, SeriesDetailSupplier seriesDetailSupplier4, EpisodePlayHandler episodePlayHandler) {
        this.isDebrid = seriesDetailSupplier;
        this.seriesId = seriesDetailSupplier2;
        this.seriesName = seriesDetailSupplier3;
        this.seriesReleaseDate = seriesDetailSupplier4;
        this.onPlayEpisode = episodePlayHandler;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Host)) {
            return false;
        }
        Host host = (Host) o;
        return this.isDebrid.equals(host.isDebrid) && this.seriesId.equals(host.seriesId) && this.seriesName.equals(host.seriesName) && this.seriesReleaseDate.equals(host.seriesReleaseDate) && this.onPlayEpisode.equals(host.onPlayEpisode);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash: each field's hash is added to the running total, which is
        // then multiplied by 31, folding in order isDebrid, seriesId, seriesName,
        // seriesReleaseDate and finally onPlayEpisode.
        int hash = this.isDebrid.hashCode() * 31;
        int hash1 = (this.seriesId.hashCode() + hash) * 31;
        int hash2 = (this.seriesName.hashCode() + hash1) * 31;
        int hash3 = (this.seriesReleaseDate.hashCode() + hash2) * 31;
        return this.onPlayEpisode.hashCode() + hash3;
    }

    @Override
    public final String toString() {
        return "Host(isDebrid=" + this.isDebrid + ", seriesId=" + this.seriesId + ", seriesName=" + this.seriesName + ", seriesReleaseDate=" + this.seriesReleaseDate + ", onPlayEpisode=" + this.onPlayEpisode + ")";
    }
}
