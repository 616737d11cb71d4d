/*
 * No-argument function that reads one field of a series detail activity each time it is called,
 * choosing the field by index. Values are read live rather than captured at construction, and
 * several indexes map to the same field.
 */
package app.series;

import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity;

import functions.NoArgFunction;

public final class SeriesDetailSupplier implements NoArgFunction {
    public final int index;
    public final SeriesDetailActivity activity;

    public SeriesDetailSupplier(SeriesDetailActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Indexes: isDebrid 0, 2, 6 and 11; detailState 1 and 5; seriesId 3, 7 and 12; playState
        // 4, 10 and every other value; seriesName 8; seriesReleaseDate 9 and 13.
        switch (this.index) {
            case 0:
                return this.activity.isDebrid;
            case 1:
                return this.activity.detailState;
            case 2:
                return this.activity.isDebrid;
            case 3:
                return this.activity.seriesId;
            case 4:
                return this.activity.playState;
            case 5:
                return this.activity.detailState;
            case 6:
                return this.activity.isDebrid;
            case 7:
                return this.activity.seriesId;
            case 8:
                return this.activity.seriesName;
            case 9:
                return this.activity.seriesReleaseDate;
            case 10:
                return this.activity.playState;
            case 11:
                return this.activity.isDebrid;
            case 12:
                return this.activity.seriesId;
            case 13:
                return this.activity.seriesReleaseDate;
            default:
                return this.activity.playState;
        }
    }
}
