/*
 * Bundles eleven callbacks for the movie detail screen, three GuideFragment values and eight
 * MovieDetailSetter values, into one value compared, hashed and printed field by field.
 */
package app.movie.detail;

public final class MovieFields
{
    /**
     * Declaration order here is the order equals, hashCode and toString follow; keep all four
     * aligned when adding a field.
     */
    public final GuideFragment movieName;
    public final GuideFragment currentImdbId;
    public final MovieDetailSetter setCurrentImdbId;
    public final GuideFragment movieAgeRating;
    public final MovieDetailSetter setMovieAgeRating;
    public final MovieDetailSetter setMoviePlot;
    public final MovieDetailSetter setMovieRating;
    public final MovieDetailSetter setMovieYear;
    public final MovieDetailSetter setMovieDuration;
    public final MovieDetailSetter setMovieGenre;
    public final MovieDetailSetter setMovieDirector;

    public MovieFields(final GuideFragment movieName, final GuideFragment currentImdbId, final MovieDetailSetter setCurrentImdbId, final GuideFragment movieAgeRating, final MovieDetailSetter setMovieAgeRating, final MovieDetailSetter setMoviePlot, final MovieDetailSetter setMovieRating, final MovieDetailSetter setMovieYear, final MovieDetailSetter setMovieDuration, final MovieDetailSetter setMovieGenre, final MovieDetailSetter setMovieDirector) {
        this.movieName = movieName;
        this.currentImdbId = currentImdbId;
        this.setCurrentImdbId = setCurrentImdbId;
        this.movieAgeRating = movieAgeRating;
        this.setMovieAgeRating = setMovieAgeRating;
        this.setMoviePlot = setMoviePlot;
        this.setMovieRating = setMovieRating;
        this.setMovieYear = setMovieYear;
        this.setMovieDuration = setMovieDuration;
        this.setMovieGenre = setMovieGenre;
        this.setMovieDirector = setMovieDirector;
    }

    @Override
    public final boolean equals(final Object o) {
        // The same-instance check comes first and returns true at once; otherwise all eleven
        // fields must match.
        if (this != o) {
            // Stops at the first mismatch; this object's fields must be non-null, since each
            // equals call is made on them.
            if (!(o instanceof MovieFields) || !this.movieName.equals(((MovieFields)o).movieName) || !this.currentImdbId.equals(((MovieFields)o).currentImdbId) || !this.setCurrentImdbId.equals(((MovieFields)o).setCurrentImdbId) || !this.movieAgeRating.equals(((MovieFields)o).movieAgeRating) || !this.setMovieAgeRating.equals(((MovieFields)o).setMovieAgeRating) || !this.setMoviePlot.equals(((MovieFields)o).setMoviePlot) || !this.setMovieRating.equals(((MovieFields)o).setMovieRating) || !this.setMovieYear.equals(((MovieFields)o).setMovieYear) || !this.setMovieDuration.equals(((MovieFields)o).setMovieDuration) || !this.setMovieGenre.equals(((MovieFields)o).setMovieGenre) || !this.setMovieDirector.equals(((MovieFields)o).setMovieDirector)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The first field is scaled by 31 to the tenth power, wrapped to int, and the last is
        // added unscaled, so raising setMovieDirector's hash by 1 raises the result by exactly 1.
        return (((((((((this.movieName.hashCode() * 31 + this.currentImdbId.hashCode()) * 31 + this.setCurrentImdbId.hashCode()) * 31 + this.movieAgeRating.hashCode()) * 31 + this.setMovieAgeRating.hashCode()) * 31 + this.setMoviePlot.hashCode()) * 31 + this.setMovieRating.hashCode()) * 31 + this.setMovieYear.hashCode()) * 31 + this.setMovieDuration.hashCode()) * 31 + this.setMovieGenre.hashCode()) * 31 + this.setMovieDirector.hashCode();
    }

    @Override
    public final String toString() {
        return "MovieFields(movieName=" + this.movieName + ", currentImdbId=" + this.currentImdbId + ", setCurrentImdbId=" + this.setCurrentImdbId + ", movieAgeRating=" + this.movieAgeRating + ", setMovieAgeRating=" + this.setMovieAgeRating + ", setMoviePlot=" + this.setMoviePlot + ", setMovieRating=" + this.setMovieRating + ", setMovieYear=" + this.setMovieYear + ", setMovieDuration=" + this.setMovieDuration + ", setMovieGenre=" + this.setMovieGenre + ", setMovieDirector=" + this.setMovieDirector + ")";
    }
}
