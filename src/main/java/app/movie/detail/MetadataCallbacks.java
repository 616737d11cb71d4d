/*
 * Pairs the metadata-applied and fetch-complete callbacks into one value compared field by field.
 */
package app.movie.detail;

public final class MetadataCallbacks
{
    public final GuideFragment metadataApplied;
    public final MovieDetailSetter fetchComplete;

    public MetadataCallbacks(final GuideFragment metadataApplied, final MovieDetailSetter fetchComplete) {
        this.metadataApplied = metadataApplied;
        this.fetchComplete = fetchComplete;
    }

    @Override
    public final boolean equals(final Object o) {
        // Fields of this object must be non-null, since equals and hashCode call methods on them
        // directly.
        return this == o || (o instanceof MetadataCallbacks && this.metadataApplied.equals(((MetadataCallbacks)o).metadataApplied) && this.fetchComplete.equals(((MetadataCallbacks)o).fetchComplete));
    }

    @Override
    public final int hashCode() {
        // With hashes 2 for metadataApplied and 5 for fetchComplete the result is 2 * 31 + 5 = 67.
        return this.fetchComplete.hashCode() + this.metadataApplied.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Callbacks(onMetadataApplied=" + this.metadataApplied + ", onFetchComplete=" + this.fetchComplete + ")";
    }
}
