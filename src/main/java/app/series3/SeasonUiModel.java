/*
 * Value holding a season number and its WatchStatus, used as one entry of the season list the
 * picker draws.
 */
package app.series3;

public final class SeasonUiModel {

    public final int seasonNumber;

    public final WatchStatus state;

    public SeasonUiModel(final int seasonNumber,
                         final WatchStatus state) {
        this.seasonNumber = seasonNumber;
        this.state = state;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeasonUiModel)) {
            return false;
        }
        final SeasonUiModel model = (SeasonUiModel) other;
        if (this.seasonNumber != model.seasonNumber) {
            return false;
        }
        // States are compared by reference, so two models are equal only for the same season and
        // the same state object.
        return this.state == model.state;
    }

    @Override
    public final int hashCode() {
        // The hash is the season number times 31 plus the state's hash, e.g. season 2 gives 62
        // plus that hash.
        int hash = this.seasonNumber * 31;
        return this.state.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "SeasonUiModel(seasonNum=" + this.seasonNumber + ", state=" + this.state + ")";
    }
}
