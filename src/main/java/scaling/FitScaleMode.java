/*
 * Three ways to place a preview, chosen by mode: 0 starts from the scaleToFit size, 1 from the
 * scaleToFill size, and any other value uses the preview unscaled. calculateScale returns a float
 * score, which is 0 for a preview with a non-positive side. calculateCropRect gives the rectangle,
 * in display coordinates, that the preview covers, centred on the display.
 */
package scaling;

import android.graphics.Rect;
import android.util.Log;

import geometry.Size;

public final class FitScaleMode extends ScaleMode {
    /**
     * Both methods branch on this value the same way.
     */
    public final int mode;

    public FitScaleMode(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public float calculateScale(Size previewSize, Size displaySize) {
        switch (this.mode) {
            case 0:
                if (previewSize.width <= 0 || previewSize.height <= 0) {
                    return 0f;
                }
                Size scaled = previewSize.scaleToFit(displaySize);
                float widthRatio = (scaled.width * 1.0f) / previewSize.width;
                // A width ratio above 1 means the preview is enlarged, and it is replaced by
                // (1/r)^1.1. So r = 2 gives about 0.47, while a shrink to r = 0.5 stays 0.5.
                float adjustedWidthRatio = widthRatio > 1.0f ? (float) Math.pow(1.0f / widthRatio, 1.1) : widthRatio;
                float coverageRatio = (scaled.width * 1.0f) / displaySize.width + (scaled.height * 1.0f) / displaySize.height;
                // Example: say scaleToFit turns a 1920x1080 preview into 1280x720 for a 1280x720
                // display. Then the ratio is 0.667, coverage is 1 + 1 = 2, and the score is 1/2/2
                // * 0.667, about 0.167.
                return 1.0f / coverageRatio / coverageRatio * adjustedWidthRatio;
            case 1:
                if (previewSize.width <= 0 || previewSize.height <= 0) {
                    return 0f;
                }
                Size scaled2 = previewSize.scaleToFill(displaySize);
                float needsWidthCrop = (scaled2.width * 1.0f) / previewSize.width;
                float adjustedNeedsWidthCrop = needsWidthCrop > 1.0f ? (float) Math.pow(1.0f / needsWidthCrop, 1.1) : needsWidthCrop;
                float widthFactor = (scaled2.width * 1.0f) / displaySize.width;
                // This is the product of the scaled-to-display ratios on both axes. It is 1 when
                // the filled size matches the display exactly.
                float fitRatio = (scaled2.height * 1.0f) / displaySize.height * widthFactor;
                // The result is divided by fitRatio three times, so a fitRatio of 1.2 multiplies
                // the adjusted ratio by about 0.58.
                return 1.0f / fitRatio / fitRatio / fitRatio * adjustedNeedsWidthCrop;
            default:
                if (previewSize.width <= 0 || previewSize.height <= 0) {
                    return 0f;
                }
                float previewRatio = (previewSize.width * 1.0f) / previewSize.height;
                float displayRatio = (displaySize.width * 1.0f) / displaySize.height;
                float widthDiff = (previewSize.width * 1.0f) / displaySize.width;
                float heightDiff = (previewSize.height * 1.0f) / displaySize.height;
                float widthPenalty = widthDiff < 1.0f ? 1.0f / widthDiff : widthDiff;
                float heightPenalty = heightDiff < 1.0f ? 1.0f / heightDiff : heightDiff;
                float distortionFactor = previewRatio / displayRatio;
                if (distortionFactor < 1.0f) {
                    distortionFactor = 1.0f / distortionFactor;
                }
                // Example: a 1920x1080 preview on a 1280x720 display has the same aspect ratio, so
                // distortion is 1. Both penalties are 1.5, and the score is 1/(1.5*1.5), about
                // 0.44. An exact size match scores 1.
                return 1.0f / distortionFactor / distortionFactor / distortionFactor * (1.0f / widthPenalty / heightPenalty);
        }
    }

    @Override
    public Rect calculateCropRect(Size previewSize, Size displaySize) {
        switch (this.mode) {
            case 0:
                Size scaled = previewSize.scaleToFit(displaySize);
                Log.i("j", "Preview: " + previewSize + "; Scaled: " + scaled + "; Want: " + displaySize);
                int dx = (scaled.width - displaySize.width) / 2;
                int dy = (scaled.height - displaySize.height) / 2;
                // Shifting by -dx and -dy centres the scaled preview. A 1280x600 result on a
                // 1280x720 display gives dy = -60 and the rect (0, 60, 1280, 660).
                return new Rect(-dx, -dy, scaled.width - dx, scaled.height - dy);
            case 1:
                Size scaled2 = previewSize.scaleToFill(displaySize);
                Log.i("j", "Preview: " + previewSize + "; Scaled: " + scaled2 + "; Want: " + displaySize);
                int crop_x = (scaled2.width - displaySize.width) / 2;
                int crop_y = (scaled2.height - displaySize.height) / 2;
                return new Rect(-crop_x, -crop_y, scaled2.width - crop_x, scaled2.height - crop_y);
            default:
                return new Rect(0, 0, displaySize.width, displaySize.height);
        }
    }
}
