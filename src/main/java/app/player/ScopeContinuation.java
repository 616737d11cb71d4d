/*
 * Keeps the resume label and a saved string that PlayerHost.dialingEpisodeId needs across a
 * suspension, and re-enters that function with itself when resumed.
 */
package app.player;

import app.coroutines.internal.Continuation2;

public final class ScopeContinuation extends Continuation2 {
   public int label;
   public final PlayerHost host;
   public Object result;
   public String spilledString;

   public ScopeContinuation(PlayerHost host, Continuation2 completion) {
      super(completion);
      this.host = host;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Stored so the re-entered function can read the resumed value.
      this.result = result;
      // Marks the continuation as resumed.
      this.label = this.label | Integer.MIN_VALUE;
      return PlayerHost.dialingEpisodeId(this.host, null, null, this);
   }
}
