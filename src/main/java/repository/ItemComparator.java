package repository;

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity;
import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo;
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo;
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo;

import app.sources.VodItem;
import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/**
 * Mode 0 orders EPG entries by start, mode 1 orders VOD info by added time, 7-22 order seasons,
 * episodes, series and VOD lists and counted codes (see each case), and other modes put VodItem
 * favorites first. Elements of the wrong type throw ClassCastException.
 */
public final class ItemComparator implements Comparator {
    public final int mode;

    public ItemComparator(int i) {
        this.mode = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // compareValues places a null start before any value.
                return ComparisonsKt.compareValues(((EpgEntity) obj).getStart(), ((EpgEntity) obj2).getStart());
            case 1:
                // newest "added" first
                XtreamVodInfo item = (XtreamVodInfo) obj;
                // The arguments are swapped, so obj2 is compared against obj. Missing or
                // non-numeric values count as 0, so "abc" sorts after "1700".
                String added = ((XtreamVodInfo) obj2).getAdded();
                Long valueOf;
                Long valueOf2 = 0L;
                if (added == null) {
                    valueOf = 0L;
                } else {
                    valueOf = StringsKt.toLongOrNull(added);
                    if (valueOf == null) {
                        valueOf = 0L;
                    }
                }
                String added2 = item.getAdded();
                if (added2 != null) {
                    valueOf2 = StringsKt.toLongOrNull(added2);
                    if (valueOf2 == null) {
                        valueOf2 = 0L;
                    }
                }
                return ComparisonsKt.compareValues(valueOf, valueOf2);
            case 7:
            case 9:
                // season keys ("1", "2", "10") in number order; a key that is no number goes last
                return ComparisonsKt.compareValues(seasonNumber((String) obj), seasonNumber((String) obj2));
            case 8:
                // episodes by episode number; one without a number goes last
                return ComparisonsKt.compareValues(orLast(((XtreamEpisodeInfo) obj).getEpisode_num()), orLast(((XtreamEpisodeInfo) obj2).getEpisode_num()));
            case 10:
                return StringsKt.compareTo(name(((XtreamSeriesInfo) obj).getName()), name(((XtreamSeriesInfo) obj2).getName()), true);
            case 11:
                // recently added first: the panel numbers series in the order they were added
                return ComparisonsKt.compareValues(((XtreamSeriesInfo) obj2).getNum(), ((XtreamSeriesInfo) obj).getNum());
            case 12:
                return ComparisonsKt.compareValues(((XtreamSeriesInfo) obj2).getRating_5based(), ((XtreamSeriesInfo) obj).getRating_5based());
            case 13:
                // newest release first; the dates are yyyy-MM-dd text
                return ComparisonsKt.compareValues(((XtreamSeriesInfo) obj2).getReleaseDate(), ((XtreamSeriesInfo) obj).getReleaseDate());
            case 17:
                return StringsKt.compareTo(name(((XtreamVodInfo) obj).getName()), name(((XtreamVodInfo) obj2).getName()), true);
            case 18:
                return new ItemComparator(1).compare(obj, obj2);
            case 19:
                return ComparisonsKt.compareValues(((XtreamVodInfo) obj2).getRating_5based(), ((XtreamVodInfo) obj).getRating_5based());
            case 20:
                return ComparisonsKt.compareValues(((XtreamVodInfo) obj2).getReleaseDate(), ((XtreamVodInfo) obj).getReleaseDate());
            case 22:
                // most counted first
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) obj2).getValue(), (Integer) ((Map.Entry) obj).getValue());
            default:
                // Negation makes favorites (false) sort before non-favorites (true).
                return ComparisonsKt.compareValues(Boolean.valueOf(!((VodItem) obj).favorite), Boolean.valueOf(!((VodItem) obj2).favorite));
        }
    }

    private static int seasonNumber(String key) {
        Integer number = StringsKt.toIntOrNull(key);
        return number == null ? Integer.MAX_VALUE : number;
    }

    private static int orLast(Integer number) {
        return number == null ? Integer.MAX_VALUE : number;
    }

    private static String name(String name) {
        return name == null ? "" : name;
    }
}
