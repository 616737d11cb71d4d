package repository;

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity;
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/**
 * Mode 0 orders EPG entries by start, mode 1 orders VOD info by added time, and other modes put
 * VodItem favorites first. Elements of the wrong type throw ClassCastException.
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
            default:
                // Negation makes favorites (false) sort before non-favorites (true).
                return ComparisonsKt.compareValues(Boolean.valueOf(!((VodItem) obj).favorite), Boolean.valueOf(!((VodItem) obj2).favorite));
        }
    }
}
