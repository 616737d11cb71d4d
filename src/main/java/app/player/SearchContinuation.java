/*
 * Keeps the suspended state of ContentRepository.search. stream, offset, limit, query, category
 * and sort are saved across suspensions, and label marks the resume point. On resume it records
 * the result, sets label's sign bit and calls search on the outer repository with this object.
 */
package app.player;

import app.content.ContentRepository;
import repository.Stream;

public final class SearchContinuation extends ti.c_2 {
  public Stream stream;
  public Integer offset;
  public Integer limit;
  public String query;
  public String category;
  public String sort;
  public Object result;
  public int label;
  public final ContentRepository outer;

  public SearchContinuation(ContentRepository contentRepository, ti.c_2 continuation) {
    super(continuation);
    this.outer = contentRepository;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return this.outer.search(null, null, null, null, false, false, false, this);
  }
}
