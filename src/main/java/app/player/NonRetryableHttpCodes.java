/*
 * Holds HTTP statuses 400, 401, 403, 404, 405, 410 and 451 in a read-only set made at class load.
 */
package app.player;

import kotlin.collections.SetsKt;
import java.util.Set;

public abstract class NonRetryableHttpCodes {
   public static final Set nonRetryableStatusCodes;

   static {
      Set codes = SetsKt.setOf(new Integer[]{400, 401, 403, 404, 405, 410, 451});
      nonRetryableStatusCodes = codes;
   }
}
