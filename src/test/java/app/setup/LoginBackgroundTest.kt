/*
 * Tests two login-screen drawing helpers with fake inputs. GridDrawable draws into a Canvas that
 * records every drawLine call, and SlideFadeUpdateListener is fed a linear ValueAnimator set to
 * chosen fractions. The assertions fix the grid line positions, and the view's alpha and vertical
 * offset at each fraction.
 */
package app.setup

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginBackgroundTest {

    @Test
    fun gridDrawsALineEverySpacingIncludingBothEdges() {
        val lines = mutableListOf<List<Float>>()
        // Recorded lines are sorted by shape: equal x ends mean vertical, and equal y ends with
        // different x ends mean horizontal.
        val canvas = object : Canvas() {
            override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) {
                lines += listOf(x0, y0, x1, y1)
            }
        }
        // Bounds of 30 by 20 with spacing 10 give vertical lines at 0, 10, 20, 30 and horizontal
        // ones at 0, 10, 20, both edges included.
        GridDrawable(10f).apply { setBounds(0, 0, 30, 20) }.draw(canvas)
        val vertical = lines.filter { it[0] == it[2] }.map { it[0] }
        val horizontal = lines.filter { it[1] == it[3] && it[0] != it[2] }.map { it[1] }
        assertEquals(listOf(0f, 10f, 20f, 30f), vertical)
        assertEquals(listOf(0f, 10f, 20f), horizontal)
    }

    @Test
    fun slideFadeRampsAlphaAtBothEndsAndSlidesAcrossTheRange() {
        val view = View(ApplicationProvider.getApplicationContext())
        // With 1f and 100f, the expected offset is -20 + 100 × fraction, for example 30 at the
        // midpoint.
        val listener = SlideFadeUpdateListener(view, 1f, 100f)
        val animator = ValueAnimator.ofFloat(0f, 1f).apply { interpolator = LinearInterpolator() }
        // Alpha is 0.3 near both ends (fractions 0.04 and 0.96) and 0.6 in the middle, so it rises
        // and then falls the same way.
        for ((fraction, alpha) in listOf(0.04f to 0.3f, 0.5f to 0.6f, 0.96f to 0.3f)) {
            // With a linear interpolator the animated value equals the fraction, so the listener
            // sees exactly the fraction set here without the animator running.
            animator.setCurrentFraction(fraction)
            listener.onAnimationUpdate(animator)
            assertEquals(alpha, view.alpha, 0.001f)
            assertEquals(-20f + 100f * fraction, view.translationY, 0.001f)
        }
    }
}
