/*
 * Runs one step of hiding the live player's overlays on a LiveOsdController, chosen by methodID.
 * Fade steps animate a view's alpha to zero and pass a new OverlayRunnable as the end action, and
 * that runnable's id then sets the view GONE, so each view stays laid out until its fade ends. Id
 * 0 fades the bottom OSD and both scrims (ids 3, 4, 5), 8 fades the zap OSD (6), and 9 fades the
 * toast (2). The other ids only hide a view, and any value above 12 hides the bottom scrim.
 */
package app.player;

import android.view.View;

public final class OverlayRunnable implements Runnable {

    public final int methodID;
    public final LiveOsdController owner;

    public OverlayRunnable(LiveOsdController owner, int methodID) {
        this.methodID = methodID;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (methodID) {
            case 0: {
                LiveOsdController same = owner;
                View activity2 = same.playerView;
                // Drops a queued hideBottomOsdTask so it does not fire again after this hide.
                same.handler.removeCallbacks(same.hideBottomOsdTask);
                LiveOsdController.fadeChromeVisibility(same, false);
                View focused = same.bottomOsd;
                // The fade only runs when the bottom OSD is showing.
                if (focused.getVisibility() == View.VISIBLE) {
                    // The buttons stop taking focus before the 250 ms fade starts. The player view
                    // then requests focus in both branches, so focus is moved off the OSD either
                    // way.
                    same.setButtonsFocusable(false);
                    focused.animate().alpha(0f).setDuration(250L)
                            .withEndAction(new OverlayRunnable(same, 3)).start();
                    same.scrimTop.animate().alpha(0f).setDuration(250L)
                            .withEndAction(new OverlayRunnable(same, 4)).start();
                    same.scrimBottom.animate().alpha(0f).setDuration(250L)
                            .withEndAction(new OverlayRunnable(same, 5)).start();
                    activity2.requestFocus();
                } else {
                    activity2.requestFocus();
                }
                break;
            }
            case 1:
                owner.statusRow.setVisibility(View.GONE);
                break;
            case 2: {
                LiveOsdController same2 = this.owner;
                same2.toast.setVisibility(View.GONE);
                // Stops the dot's animation as well as hiding the toast, so the dot does not keep
                // animating on a GONE view.
                same2.toastDot.clearAnimation();
                break;
            }
            case 3:
                this.owner.bottomOsd.setVisibility(View.GONE);
                break;
            case 4:
                this.owner.scrimTop.setVisibility(View.GONE);
                break;
            case 5:
                this.owner.scrimBottom.setVisibility(View.GONE);
                break;
            case 6:
                this.owner.zapOsd.setVisibility(View.GONE);
                break;
            case 7:
                this.owner.zapBackdrop.setVisibility(View.GONE);
                break;
            case 8: {
                LiveOsdController same3 = this.owner;
                same3.zapOsd.animate().alpha(0f).setDuration(180L)
                        .withEndAction(new OverlayRunnable(same3, 6)).start();
                // The top and bottom chrome is faded only when the bottom OSD is not showing.
                if (!same3.isBottomOsdShowing()) {
                    LiveOsdController.fadeChromeVisibility(same3, false);
                }
                break;
            }
            case 9: {
                LiveOsdController same4 = this.owner;
                same4.toast.animate().alpha(0f).setDuration(180L)
                        .withEndAction(new OverlayRunnable(same4, 2)).start();
                break;
            }
            case 10:
                this.owner.channelBug.setVisibility(View.GONE);
                break;
            case 11:
                this.owner.bottomOsd.setVisibility(View.GONE);
                break;
            case 12:
                this.owner.scrimTop.setVisibility(View.GONE);
                break;
            default:
                this.owner.scrimBottom.setVisibility(View.GONE);
        }
    }
}
