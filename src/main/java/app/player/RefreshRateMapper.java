/*
 * Maps a display mode to an integer score, in thousandths, for the stored content frame rate.
 */
package app.player;

import android.view.Display;

import app.functions.Function1;

public final class RefreshRateMapper implements Function1 {
    public final float frameRate;

    public RefreshRateMapper(float frameRate) {
        this.frameRate = frameRate;
    }

    @Override
    public final Object invoke(Object obj) {
        // Scales ErrorClassifier.effectiveRate by 1000 and truncates it to an int. For example, a
        // result of 50.0 becomes 50000.
        return Integer.valueOf((int) (ErrorClassifier.effectiveRate(this.frameRate, ((Display.Mode) obj).getRefreshRate()) * 1000));
    }
}
