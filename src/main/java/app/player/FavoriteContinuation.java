/*
 * Keeps the suspended state of PlaybackUseCase.loadFavorites. key, destination, iterator,
 * favorite, index, size and step hold a loop over favorites across suspensions, and label records
 * where to resume. On resume it stores the result, sets the sign bit and re-enters loadFavorites
 * with this object.
 */
package app.player;

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity;

import java.util.Collection;
import java.util.Iterator;

public final class FavoriteContinuation extends ti.c_2 {
  public String key;
  public Collection destination;
  public Iterator iterator;
  public FavoriteEntity favorite;
  public int index;
  public int size;
  public int step;
  public Object result;
  public int label;
  public final PlaybackUseCase outer;

  public FavoriteContinuation(PlaybackUseCase playbackUseCase, ti.c_2 continuation) {
    super(continuation);
    this.outer = playbackUseCase;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return PlaybackUseCase.loadFavorites(this.outer, null, this);
  }
}
