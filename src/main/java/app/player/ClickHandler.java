/*
 * One click listener type serving four kinds of target, chosen by action. 0 passes position to the
 * ChannelSurfAdapter's onChannelClick, 2 selects the LiveFragment entry at position without the
 * second flag, and any other value passes position to the EpgChipController's listeners. target
 * must have the type its action expects, or the cast throws ClassCastException.
 */
package app.player;

import android.view.View;

import app.guide.EpgChipController;
import app.guide.GuideCallbacks;
import app.ui2.LiveFragment;

public final class ClickHandler implements View.OnClickListener {
  public final int action;
  public final Object target;
  public final int position;

  public ClickHandler(Object obj, int i, int i2) {
    this.action = i2;
    this.target = obj;
    this.position = i;
  }

  @Override
  public final void onClick(View view) {
    int i = this.action;
    int i2 = this.position;
    switch (i) {
      case 0:
        ((ChannelSurfAdapter) this.target).onChannelClick.invoke(Integer.valueOf(i2));
        return;
      case 1:
        h4.g_2 speedAdapter = (h4.g_2) this.target;
        h4.m_2 controlView = speedAdapter.g;
        int i3 = speedAdapter.f;
        // Case 1 calls the static a only when position differs from the target's f, and dismisses
        // A either way.
        if (i2 != i3) {
          h4.m_2.a(controlView, speedAdapter.e[i2]);
        }
        controlView.A.dismiss();
        return;
      case 2:
        LiveFragment liveFragment = (LiveFragment) this.target;
        liveFragment.selectEntry((String) liveFragment.entries.get(i2), false);
        return;
      // Every action value other than 0, 1 and 2 ends up here.
      default:
        ((GuideCallbacks) ((EpgChipController) this.target).listeners).invoke(Integer.valueOf(i2));
        return;
    }
  }
}
