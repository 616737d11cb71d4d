/*
 * Makes a bottom-to-top gradient over the drawable's height, using kind as the middle color at
 * position stop.
 */
package app.ui2;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class StopGradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final int kind;
    public final float stop;

    public StopGradientShaderFactory(final int kind, final float stop) {
        this.kind = kind;
        this.stop = stop;
    }

    @Override
    public Shader resize(final int n, final int n2) {
        // stop must stay within 0 to 1 so the three positions remain in order.
        return new LinearGradient(0.0f, (float)n2, 0.0f, 0.0f, new int[] { -150599410, this.kind, 0 }, new float[] { 0.0f, this.stop, 1.0f }, Shader.TileMode.CLAMP);
    }
}
