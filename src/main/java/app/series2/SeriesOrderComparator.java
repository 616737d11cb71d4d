package app.series2;

import java.util.Comparator;
import java.util.Set;

import comparison.ComparatorUtils;
import episodes.EpisodeItem;

/**
 * Comparator with two behaviours selected by sort mode, both descending:
 * <ul>
 *   <li>{@code 0} — sibling listings, by the key
 *   {@link SeriesDetailViewModelV2#episodeKey} derives from their names.</li>
 *   <li>otherwise — episode items, by their info's name.</li>
 * </ul>
 */
public final class SeriesOrderComparator implements Comparator {
    public final int sortMode;

    public SeriesOrderComparator(int i) {
        sortMode = i;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (sortMode) {
            case 0: {
                // Both arguments are cast to SiblingListing, so any other element type throws
                // ClassCastException.
                SiblingListing sibling = (SiblingListing) second;
                Set keys = SeriesDetailViewModelV2.keys;
                // Passing second before first reverses the natural order, which is what makes this
                // descending.
                return ComparatorUtils.compareValues(SeriesDetailViewModelV2.episodeKey(sibling.name), SeriesDetailViewModelV2.episodeKey(((SiblingListing) first).name));
            }
            // Any mode other than 0 lands here, and both arguments are cast to EpisodeItem.
            default: {
                return ComparatorUtils.compareValues(((EpisodeItem) second).info.name, ((EpisodeItem) first).info.name);
            }
        }
    }
}
