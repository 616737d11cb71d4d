/*
 * Runnable that carries a target, a boolean flag and a mode, and runs one of several actions
 * chosen by mode. Each branch casts target to the type that mode expects, so a mismatch throws
 * ClassCastException. The two constructors store the same fields and differ only in argument
 * order.
 */
package app.player;

import android.os.Handler;
import android.view.View;

import app.movie.detail.SourceSet;

public final class DispatchRunnable implements Runnable {
  public final boolean flag;
  public final int mode;
  public final Object target;

  public DispatchRunnable(Object obj, boolean z, int i) {
    this.mode = i;
    this.target = obj;
    this.flag = z;
  }

  @Override
  public final void run() {
    int i = this.mode;
    Object obj = this.target;
    boolean z = this.flag;
    switch (i) {
      // Focus is requested only when flag is true; false does nothing.
      case 1:
        SourceSet sourceSet = (SourceSet) obj;
        if (z) {
          sourceSet.focusView.requestFocus();
          return;
        }
        return;
      case 2:
        i2.m_2 audioListener = (i2.m_2) ((fb.p_2) obj).c;
        int sdkInt = z1.u_2.a;
        g2.b0_2 playerImpl = ((g2.y_2) audioListener).a;
        // s0 is updated and the BooleanEvent is sent only on a change, so running again with the
        // same flag sends nothing.
        if (playerImpl.s0 != z) {
          playerImpl.s0 = z;
          playerImpl.B.k(23, new BooleanEvent(z, 2));
          return;
        }
        return;
      case 3:
        ((re.f_2) obj).c.e(z);
        return;
      case 4:
        ((ud.a_2) obj).a.e(z);
        return;
      case 5:
        g2.k_2 controller = (g2.k_2) ((h.s_2) obj).b;
        // b is stored even when a is false, but timers are touched only while a is set.
        controller.b = z;
        if (controller.a) {
          Handler handler = (Handler) controller.e;
          // Clearing every pending post on the handler first means a true flag leaves a single
          // delayed f posted here and a false flag leaves none.
          handler.removeCallbacksAndMessages(null);
          // Re-arm the five-minute timeout while the flag is set.
          if (controller.b) {
            handler.postDelayed((qe.g_2) controller.f, 300000L);
          }
          return;
        }
        return;
      // Mode 0 has no case of its own and lands here, as does any unlisted mode; 8 is View.GONE,
      // so the view hides only when flag is false.
      default:
        View view = (View) obj;
        if (!z) {
          view.setVisibility(8);
          return;
        }
        return;
    }
  }

  /**
   * Same fields as the other constructor, with the boolean taken first.
   */
  public DispatchRunnable(boolean z, Object obj, int i) {
    this.mode = i;
    this.flag = z;
    this.target = obj;
  }
}
