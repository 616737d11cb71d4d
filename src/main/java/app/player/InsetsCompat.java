/*
 * Static pass-throughs to platform APIs for window insets, insets animation and SDK extension
 * versions. Each forwards its arguments unchanged, and noOp does nothing. These classes and
 * methods exist only on newer platform levels, so calls must be gated on the SDK version.
 */
package app.player;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsCompat {
  public static int extensionVersion() {
    return SdkExtensions.getExtensionVersion(1000000);
  }

  public static WindowInsetsAnimation.Bounds newBounds(Insets insets, Insets insets2) {
    return new WindowInsetsAnimation.Bounds(insets, insets2);
  }

  public static WindowInsetsAnimation newAnimation(
      int i, Interpolator interpolator, long j) {
    return new WindowInsetsAnimation(i, interpolator, j);
  }

  /**
   * Has no body; calling it has no effect.
   */
  public static void noOp() {}

  public static void setInsets(WindowInsets.Builder builder, int i, Insets insets) {
    builder.setInsets(i, insets);
  }
}
