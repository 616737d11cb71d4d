package app.live

import androidx.media3.exoplayer.ExoPlayer
import app.dispatch.DispatchLambda
import app.guide.GuideSearchAction
import kotlin.jvm.internal.Ref

/**
 * Only u() reacts; every other player callback is ignored. The shared Ref lets other holders of
 * the same flag see that the callback already ran.
 */
class PlayerListener(
    val state: Ref.BooleanRef,
    val player: ExoPlayer,
    val callback: bj.a_2,
    val kind: Int
) : w1.j0 {

    override fun A(value: w1.g0_2) {
    }

    override fun B(source: g2.b0_2, events: w1.i0_2) {
    }

    override fun C(first: Int, second: Int) {
    }

    override fun D(
        reason: Int,
        oldPosition: w1.k0_2,
        newPosition: w1.k0_2
    ) {
    }

    override fun E(value: y1.c_2) {
    }

    override fun G(value: w1.v0_2) {
    }

    override fun H(value: Boolean) {
    }

    override fun a(value: w1.a1_2) {
    }

    override fun b(value: Int) {
    }

    override fun d(value: w1.a0_2) {
    }

    override fun e(value: Boolean) {
    }

    override fun f(value: w1.d_2) {
    }

    override fun h(value: Int, flag: Boolean) {
    }

    override fun i(value: Float) {
    }

    override fun j(value: w1.h0_2) {
    }

    override fun k(value: Int) {
    }

    override fun l(value: Boolean) {
    }

    override fun m(value: w1.c0_2) {
    }

    override fun p(value: w1.y_2, reason: Int) {
    }

    override fun q(value: Int) {
    }

    override fun r(value: w1.f0_2) {
    }

    override fun t(value: Int) {
    }

    // Runs the callback only once, then unregisters this listener
    override fun u() {
        when (kind) {
            0 -> {
                if (!this.state.element) {
                    // The flag is set before unregistering and invoking, so a re-entrant call made
                    // during the callback does nothing.
                    this.state.element = true
                    (this.player as g2.b0_2).D1(this)
                    (this.callback as DispatchLambda).invoke()
                }
            }
            else -> {
                if (!this.state.element) {
                    this.state.element = true
                    (this.player as g2.b0_2).D1(this)
                    (this.callback as GuideSearchAction).invoke()
                }
            }
        }
    }

    override fun v(value: Boolean) {
    }

    override fun w(values: MutableList<*>) {
    }

    override fun x(value: w1.x0_2) {
    }

    override fun y(value: Int, flag: Boolean) {
    }

    override fun z(value: w1.f0_2) {
    }
}
