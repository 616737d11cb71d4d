/*
 * Builds a shape drawable's shader whenever its size changes, n being width and n2 height; kind
 * picks one of four fixed gradients.
 */
package app.ui2;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int kind;

    public GradientShaderFactory(final int kind) {
        this.kind = kind;
    }

    @Override
    public Shader resize(final int n, final int n2) {
        Shader shader;
        switch (this.kind) {
            // Taken only for kinds other than 0, 1 and 2, despite coming first: a top-to-bottom
            // fade over the height.
            default: {
                shader = new LinearGradient(0.0f, 0.0f, 0.0f, (float)n2, new int[] { -150599410, -1727657714, 395534 }, new float[] { 0.0f, 0.7f, 1.0f }, Shader.TileMode.CLAMP);
                break;
            }
            case 1: {
                // Bottom to top; its first two colors match, so the lower 45% stays solid before
                // blending into the third color by 82%.
                shader = new LinearGradient(0.0f, (float)n2, 0.0f, 0.0f, new int[] { -16381682, -16381682, 395534 }, new float[] { 0.0f, 0.45f, 0.82f }, Shader.TileMode.CLAMP);
                break;
            }
            case 0: {
                final float n3 = (float)n;
                float n4 = 0.7f * n3;
                // Radius stays at least 1, as RadialGradient rejects zero and the scale below
                // divides by it; width 200 and height 100 give radius 140 and a vertical scale of
                // 55 / 140, about 0.39.
                if (n4 < 1.0f) {
                    n4 = 1.0f;
                }
                shader = new RadialGradient(n3 / 2.0f, 0.0f, n4, new int[] { 302020607, 30719 }, new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
                // Stretch the circular glow vertically to an ellipse.
                final Matrix localMatrix = new Matrix();
                localMatrix.setScale(1.0f, n2 * 0.55f / n4, n3 / 2.0f, 0.0f);
                shader.setLocalMatrix(localMatrix);
                break;
            }
            case 2: {
                shader = new LinearGradient(0.0f, 0.0f, (float)n, 0.0f, new int[] { -16381682, -536475378, 1292241166, 395534 }, new float[] { 0.0f, 0.38f, 0.68f, 1.0f }, Shader.TileMode.CLAMP);
                break;
            }
        }
        return shader;
    }
}
