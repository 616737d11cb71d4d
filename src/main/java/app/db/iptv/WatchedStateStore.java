package app.db.iptv;

import app.dispatch2.CacheQuery;
import app.utils.AppHelpers;
import repository.SyncContinuation;

public final class WatchedStateStore {
    public final t4.r_2 database;
    public final CastMember queries;

    public WatchedStateStore(t4.r_2 database) {
        this.database = database;
        queries = new CastMember(9);
    }

    public final Object setWatchedState(String str, SyncContinuation syncContinuation) {
        Object runInTransactionScope = AppHelpers.runInTransactionScope(syncContinuation, database, false, true, new CacheQuery(str, 28));
        // The suspension marker is passed through so the caller resumes later. Any other result is
        // dropped and ni.o_2.a is returned.
        return runInTransactionScope == si.a_2.COROUTINE_SUSPENDED ? runInTransactionScope : ni.o_2.a;
    }

    public final v4.k_2 observeWatchedState(String contentId) {
        return android.support.v4.media.session.b_2.m(database, false, new String[]{"watched_state"}, new FilterOptions(contentId, 0));
    }
}
