/*
 * Carries a suspended seasonPage call on SeriesQueries, keeping its items list and owner between
 * suspensions. On resumption invokeSuspend stores the value, sets the sign bit of state and calls
 * SharedFunctions.seasonPage again with null arguments and itself.
 */
package app.db.iptv;

import java.util.ArrayList;

import app.shared.SharedFunctions;

public final class SeasonContinuation extends ti.c_2 {
    public ArrayList items;
    public SeriesQueries owner;
    public int state;
    public Object result;
    public final SeriesQueries this$0;

    public SeasonContinuation(SeriesQueries seriesQueries, ti.c_2 continuation2) {
        super(continuation2);
        this.this$0 = seriesQueries;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return SharedFunctions.seasonPage(this.this$0, null, null, this);
    }
}
