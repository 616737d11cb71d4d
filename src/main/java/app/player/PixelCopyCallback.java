/*
 * Passes the result of a PixelCopy request to a Kotlin callback: the target bitmap on success,
 * otherwise null.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
   /**
    * The bitmap the copy writes into, handed out as is on success.
    */
   public final Bitmap bitmap;
   public final Function1<Bitmap, Unit> callback;

   public PixelCopyCallback(Function1<Bitmap, Unit> callback, Bitmap bitmap) {
      this.callback = callback;
      this.bitmap = bitmap;
   }

   @Override
   public final void onPixelCopyFinished(int copyResult) {
      Function1<Bitmap, Unit> target = this.callback;
      Bitmap copied = this.bitmap;
      Bitmap delivered;
      // 0 is PixelCopy.SUCCESS; any other result delivers null.
      if (copyResult == 0) {
         delivered = copied;
      } else {
         delivered = null;
      }

      // The callback runs once per finished copy whatever the result, so it must accept null.
      target.invoke(delivered);
   }
}
