/*
 * Glide target used in two ways. In mode 0 it binds a loaded logo into a SurfViewHolder: it shows
 * the image instead of the text fallback and paints a tinted wash behind it from the logo's
 * dominant colour. Failure and clear switch back to the text. In any other mode the holder is a
 * Function1 that receives the drawable, and failure and clear are ignored.
 */
package app.player;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.View;

import app.media.DominantColors;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import kotlin.jvm.functions.Function1;

public final class PosterTarget extends CustomTarget<Drawable> {
  public final int mode;
  public final Object holder;

  public PosterTarget(Object obj, int i) {
    this.mode = i;
    this.holder = obj;
  }

  @Override
  public final void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
    int i = this.mode;
    Object obj2 = this.holder;
    switch (i) {
      case 0:
        Drawable drawable = obj;
        SurfViewHolder surfViewHolder = (SurfViewHolder) obj2;
        surfViewHolder.logoImage.setImageDrawable(drawable);
        surfViewHolder.logoImage.setVisibility(View.VISIBLE);
        surfViewHolder.logoText.setVisibility(View.GONE);
        int extractDominantColor =
            DominantColors.INSTANCE.extractDominantColor(
                surfViewHolder.tag, drawable, surfViewHolder.position);
        boolean flag = surfViewHolder.flag;
        View view = surfViewHolder.wash;
        float f = surfViewHolder.itemView.getResources().getDisplayMetrics().density;
        // The alpha scale is 1.9 when flag is set and 1.0 otherwise.
        float f2 = flag ? 1.9f : 1.0f;
        int red = Color.red(extractDominantColor);
        int green = Color.green(extractDominantColor);
        int blue = Color.blue(extractDominantColor);
        // Example: without flag the alpha is 46; with flag it is (int)(1.9 * 46) = 87. The clamp
        // keeps any result inside 0 to 255.
        int h = Math.max(0, Math.min((int) (f2 * 46.0f), 255));
        int argb = Color.argb(h, red, green, blue);
        // The end colour has the same RGB at alpha 0, so the gradient fades to transparent instead
        // of to black.
        int argb2 = Color.argb(0, red, green, blue);
        // Tinted wash fading from the logo's dominant colour to transparent.
        PaintDrawable paintDrawable = new PaintDrawable();
        // Radius is 6 display units scaled by density, so corners keep their size across screens.
        paintDrawable.setCornerRadius(f * 6.0f);
        // Mode 0 of GradientShaderFactory keeps full tint over the first 10% of the width and
        // reaches transparent by 65%.
        paintDrawable.setShaderFactory(new GradientShaderFactory(argb, argb2, 0));
        view.setBackground(paintDrawable);
        return;
      default:
        // Non-zero modes hand the drawable to the callback unchanged.
        Drawable drawable2 = obj;
        ((Function1<Drawable, ?>) obj2).invoke(drawable2);
        return;
    }
  }

  @Override
  public void onLoadFailed(Drawable drawable) {
    switch (this.mode) {
      case 0:
        SurfViewHolder surfViewHolder = (SurfViewHolder) this.holder;
        surfViewHolder.logoImage.setVisibility(View.GONE);
        surfViewHolder.logoText.setVisibility(View.VISIBLE);
        return;
      default:
        return;
    }
  }

  @Override
  public final void onLoadCleared(Drawable drawable) {
    switch (this.mode) {
      case 0:
        SurfViewHolder surfViewHolder = (SurfViewHolder) this.holder;
        // The drawable is dropped from the view because Glide may recycle it once cleared.
        surfViewHolder.logoImage.setImageDrawable(null);
        surfViewHolder.logoImage.setVisibility(View.GONE);
        surfViewHolder.logoText.setVisibility(View.VISIBLE);
        return;
      default:
        return;
    }
  }

  private final void releaseDrawable(Drawable drawable) {}
}
