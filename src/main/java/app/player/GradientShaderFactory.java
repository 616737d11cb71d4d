/*
 * Shape shader factory that builds a new LinearGradient each time the drawable is sized. Mode 0
 * runs horizontally: startColor alone up to 10% of the width, then it blends into endColor by 65%
 * and holds there. Any other mode runs diagonally from 17% of the width at the top to 83% at the
 * bottom. Example: at width 200, mode 0 stops fall at x=20 and x=130, and the other mode spans
 * x=34 to x=166.
 */
package app.player;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
  public final int endColor;
  public final int mode;
  public final int startColor;

  public GradientShaderFactory(int i, int i2, int i3) {
    this.mode = i3;
    this.startColor = i;
    this.endColor = i2;
  }

  @Override
  public final Shader resize(int i, int i2) {
    int i3 = this.mode;
    int i4 = this.endColor;
    int i5 = this.startColor;
    switch (i3) {
      case 0:
        return new LinearGradient(
            0.0f,
            0.0f,
            i,
            0.0f,
            new int[] {i5, i5, i4},
            new float[] {0.0f, 0.1f, 0.65f},
            Shader.TileMode.CLAMP);
      default:
        float f = i;
        return new LinearGradient(
            f * 0.17f,
            0.0f,
            f * 0.83f,
            i2,
            new int[] {i5, i4},
            (float[]) null,
            Shader.TileMode.CLAMP);
    }
  }
}
