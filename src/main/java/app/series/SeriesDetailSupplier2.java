/*
 * Zero-argument supplier that returns one of three SeriesDetailActivity results, chosen by the
 * index fixed at construction.
 */
package app.series;

import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity;

public final class SeriesDetailSupplier2 implements bj.a_2 {

    public final int index;

    public final SeriesDetailActivity activity;

    public SeriesDetailSupplier2(SeriesDetailActivity seriesDetailActivity, int index) {
        this.index = index;
        this.activity = seriesDetailActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return this.activity.f();
            case 1:
                return this.activity.i();
            // Any index other than 0 or 1, such as 2 or -1, falls here and returns g().
            default:
                return this.activity.g();
        }
    }
}
