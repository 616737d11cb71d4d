/*
 * Worker factory that pairs a MainProviderFactory with an index from 0 to 2 and, on each create
 * call, builds a new WorkManager worker whose repository and DAO arguments come from the component
 * that factory belongs to.
 */
package app.di;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.data.query.SeriesDao;
import app.db.iptv.FavoriteDao;

import com.renvalor.debridxtreamiptv.features.seriesv2.worker.SeriesCachePruningWorker;
import com.renvalor.debridxtreamiptv.worker.EpgSyncWorker;
import com.renvalor.debridxtreamiptv.worker.SeriesSyncWorker;

import repository.XtreamRepository;

import retention.RetentionPolicy;

public final class IndexedItem {
  /**
   * Fixed at construction and picks the switch branch in create; any value other than 0, 1 or 2
   * makes every create call throw AssertionError.
   */
  public final int index;

  public final MainProviderFactory item;

  public IndexedItem(MainProviderFactory item, int index) {
    this.index = index;
    this.item = item;
  }

  /**
   * Builds the worker this factory stands for (0 EPG sync, 1 series cache pruning, 2 series
   * sync) with its dependencies from the application component.
   */
  public ListenableWorker create(Context appContext, WorkerParameters params) {
    ApplicationComponent component = item.getComponent();
    switch (index) {
      case 0:
        // The XtreamRepository provider is DoubleCheck-wrapped, so the EPG and series sync workers
        // get the same repository instance.
        return new EpgSyncWorker(appContext, params, (XtreamRepository) component.xtreamRepositoryProvider.get());
      case 1:
        // A new RetentionPolicy is made for each pruning worker, while the two DAOs come from
        // shared singleton providers.
        return new SeriesCachePruningWorker(appContext, params, (SeriesDao) component.seriesDaoProvider.get(),
            (FavoriteDao) component.favoriteDaoProvider.get(), new RetentionPolicy());
      case 2:
        return new SeriesSyncWorker(appContext, params, (XtreamRepository) component.xtreamRepositoryProvider.get());
      default:
        throw new AssertionError(index);
    }
  }
}
