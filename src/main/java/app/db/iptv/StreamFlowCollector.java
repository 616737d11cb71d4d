package app.db.iptv;

import app.dispatch2.SwitchDispatch;
import app.utils.AppHelpers;

public final class StreamFlowCollector extends y4.f_2 {

    // 0 reads through SeriesQueries, any other value through VodStore
    public final int kind;
    public final Object source;

    public StreamFlowCollector(t4.s_2 channelConfig, Object obj, t4.r_2 database, String[] strArr, int i) {
        super(channelConfig, database, strArr);
        this.kind = i;
        this.source = obj;
    }

    @Override
    public final Object e(t4.s_2 config, ri.d_2 continuation) {
        // kind must match the type of source: 0 casts it to SeriesQueries and any other value to
        // VodStore. A mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                SeriesQueries queries = (SeriesQueries) this.source;
                return AppHelpers.runInTransactionScope(continuation, queries.database, true, false, new SwitchDispatch(13, config, queries));
            default:
                VodStore vodStore = (VodStore) this.source;
                return AppHelpers.runInTransactionScope(continuation, vodStore.database, true, false, new SwitchDispatch(15, config, vodStore));
        }
    }
}
