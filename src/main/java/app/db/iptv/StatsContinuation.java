/*
 * Carries a suspended statsPage call on SeriesQueries, with the key, list, items, map and store
 * fields holding progress between suspensions. On resumption invokeSuspend keeps the value, sets
 * the sign bit of state and calls SharedFunctions.statsPage again with null arguments and itself.
 */
package app.db.iptv;

import java.util.List;
import java.util.Map;

import app.shared.SharedFunctions;

public final class StatsContinuation extends ti.c_2 {
    public String key;
    public List list;
    public List items;
    public Map map;
    public SeriesQueries store;
    public int state;
    public Object result;
    public final SeriesQueries this$0;

    public StatsContinuation(SeriesQueries seriesQueries, ti.c_2 continuation2) {
        super(continuation2);
        this.this$0 = seriesQueries;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return SharedFunctions.statsPage(this.this$0, null, null, null, this);
    }
}
