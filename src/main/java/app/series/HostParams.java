/*
 * Groups six SeriesDetailSupplier values and two SeriesDetailCallback values into one value with
 * final fields. Equality, hash and text form are all derived from these eight fields, taken in
 * declaration order.
 */
package app.series;

public final class HostParams {
    public final SeriesDetailSupplier isDebrid;
    public final SeriesDetailSupplier seriesId;
    public final SeriesDetailSupplier seriesName;
    public final SeriesDetailSupplier seriesCover;
    public final SeriesDetailSupplier seriesBackdrop;
    public final SeriesDetailSupplier seriesReleaseDate;
    public final SeriesDetailCallback showLoading;
    public final SeriesDetailCallback launch;

    public HostParams(SeriesDetailSupplier isDebrid, SeriesDetailSupplier seriesId, SeriesDetailSupplier seriesName, SeriesDetailSupplier seriesCover, SeriesDetailSupplier seriesBackdrop, SeriesDetailSupplier seriesReleaseDate, SeriesDetailCallback showLoading, SeriesDetailCallback launch) {
        this.isDebrid = isDebrid;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.seriesCover = seriesCover;
        this.seriesBackdrop = seriesBackdrop;
        this.seriesReleaseDate = seriesReleaseDate;
        this.showLoading = showLoading;
        this.launch = launch;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true before any field is compared.
        if (this == obj) {
            return true;
        }
        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof HostParams)) {
            return false;
        }
        HostParams hostParams = (HostParams) obj;
        // Each field's own equals decides, and the first mismatch stops the chain.
        return this.isDebrid.equals(hostParams.isDebrid) && this.seriesId.equals(hostParams.seriesId) && this.seriesName.equals(hostParams.seriesName) && this.seriesCover.equals(hostParams.seriesCover) && this.seriesBackdrop.equals(hostParams.seriesBackdrop) && this.seriesReleaseDate.equals(hostParams.seriesReleaseDate) && this.showLoading.equals(hostParams.showLoading) && this.launch.equals(hostParams.launch);
    }

    @Override
    public final String toString() {
        return "Host(isDebrid=" + this.isDebrid + ", seriesId=" + this.seriesId + ", seriesName=" + this.seriesName + ", seriesCover=" + this.seriesCover + ", seriesBackdrop=" + this.seriesBackdrop + ", seriesReleaseDate=" + this.seriesReleaseDate + ", showLoading=" + this.showLoading + ", launch=" + this.launch + ")";
    }

    @Override
    public final int hashCode() {
        // Folds the fields with a multiplier of 31 in field order, so the result is isDebrid·31^7
        // + seriesId·31^6 + … + launch, wrapping on int overflow. For example, if isDebrid hashes
        // to 1 and all the others to 0, the result is 31^7 = 27512614111, which wraps to
        // 1742810335.
        return this.launch.hashCode() + ((this.showLoading.hashCode() + ((this.seriesReleaseDate.hashCode() + ((this.seriesBackdrop.hashCode() + ((this.seriesCover.hashCode() + ((this.seriesName.hashCode() + ((this.seriesId.hashCode() + (this.isDebrid.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }
}
