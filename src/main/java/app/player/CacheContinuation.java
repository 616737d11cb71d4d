/*
 * Keeps the suspended state of EpgController.fetchMissingEpg, namely the channel list, the cache
 * map, the last result and a label. On resume it stores the result, sets the top bit of label and
 * calls fetchMissingEpg again with this object.
 */
package app.player;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheContinuation extends ti.c_2 {
  public List channels;
  public ConcurrentHashMap cache;
  public Object result;
  public int label;
  public final EpgController outer;

  public CacheContinuation(EpgController epgController, ti.c_2 continuation) {
    super(continuation);
    this.outer = epgController;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    // The sign bit on label, together with this continuation as the last argument, is what
    // fetchMissingEpg receives on re-entry.
    this.label |= Integer.MIN_VALUE;
    return EpgController.fetchMissingEpg(this.outer, null, 0L, 0L, null, this);
  }
}
