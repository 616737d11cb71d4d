/*
 * Pairs a float score for a preview and display size pair with the rectangle the preview should
 * take on the display.
 */
package scaling;

import android.graphics.Rect;

import geometry.Size;

public abstract class ScaleMode {
    public abstract float calculateScale(Size previewSize, Size displaySize);
    public abstract Rect calculateCropRect(Size previewSize, Size displaySize);
}
