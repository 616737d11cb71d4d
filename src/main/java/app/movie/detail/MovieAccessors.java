/*
 * Groups seven GuideFragment values for the current movie into one value compared, hashed and
 * printed field by field.
 */
package app.movie.detail;

public final class MovieAccessors
{
    public final GuideFragment movieId;
    public final GuideFragment movieName;
    public final GuideFragment movieCategoryId;
    public final GuideFragment movieYear;
    public final GuideFragment movieBackdrop;
    public final GuideFragment movieContainer;
    public final GuideFragment currentImdbId;

    public MovieAccessors(final GuideFragment movieId, final GuideFragment movieName, final GuideFragment movieCategoryId, final GuideFragment movieYear, final GuideFragment movieBackdrop, final GuideFragment movieContainer, final GuideFragment currentImdbId) {
        this.movieId = movieId;
        this.movieName = movieName;
        this.movieCategoryId = movieCategoryId;
        this.movieYear = movieYear;
        this.movieBackdrop = movieBackdrop;
        this.movieContainer = movieContainer;
        this.currentImdbId = currentImdbId;
    }

    @Override
    public final boolean equals(final Object o) {
        // Compares fields in declaration order and stops at the first unequal one; this object's
        // fields must be non-null or the call throws NullPointerException.
        return this == o || (o instanceof MovieAccessors && this.movieId.equals(((MovieAccessors)o).movieId) && this.movieName.equals(((MovieAccessors)o).movieName) && this.movieCategoryId.equals(((MovieAccessors)o).movieCategoryId) && this.movieYear.equals(((MovieAccessors)o).movieYear) && this.movieBackdrop.equals(((MovieAccessors)o).movieBackdrop) && this.movieContainer.equals(((MovieAccessors)o).movieContainer) && this.currentImdbId.equals(((MovieAccessors)o).currentImdbId));
    }

    @Override
    public final int hashCode() {
        // Folds the seven hashes with multiplier 31 in declaration order; if each were 1 the steps
        // give 1, 32, 993, 30784, 954305, 29583456 and 917087137. Larger hashes overflow and wrap
        // in int arithmetic, which still yields a consistent hash.
        return (((((this.movieId.hashCode() * 31 + this.movieName.hashCode()) * 31 + this.movieCategoryId.hashCode()) * 31 + this.movieYear.hashCode()) * 31 + this.movieBackdrop.hashCode()) * 31 + this.movieContainer.hashCode()) * 31 + this.currentImdbId.hashCode();
    }

    @Override
    public final String toString() {
        // The text depends on each GuideFragment's own toString.
        return "MovieAccessors(movieId=" + this.movieId + ", movieName=" + this.movieName + ", movieCategoryId=" + this.movieCategoryId + ", movieYear=" + this.movieYear + ", movieBackdrop=" + this.movieBackdrop + ", movieContainer=" + this.movieContainer + ", currentImdbId=" + this.currentImdbId + ")";
    }
}
