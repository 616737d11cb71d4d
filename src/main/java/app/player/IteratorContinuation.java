/*
 * Keeps the iterator, a saved string and the resume label that PlayerViewModel.findTmdbShowId
 * needs across a suspension, and re-enters that function with itself when resumed.
 */
package app.player;

import app.coroutines.internal.Continuation2;
import java.util.Iterator;

public final class IteratorContinuation extends Continuation2 {
   public Iterator iterator;
   public final PlayerViewModel viewModel;
   public Object result;
   public String spilledString;
   public int label;

   public IteratorContinuation(PlayerViewModel viewModel, Continuation2 completion) {
      super(completion);
      this.viewModel = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Stored so the re-entered function can read the resumed value.
      this.result = result;
      // Marks the continuation as resumed.
      this.label |= Integer.MIN_VALUE;
      return PlayerViewModel.findTmdbShowId(this.viewModel, null, this);
   }
}
