/*
 * Applies one discover-screen filter change picked by mode, writing the owner's shown label and
 * then the view model's matching value so the two stay in step.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FilterAction implements Function0<Object> {
    public final int mode;
    public final DiscoverScreenHolder owner;

    public FilterAction(final DiscoverScreenHolder discoverScreenHolder, final int mode) {
        this.mode = mode;
        this.owner = discoverScreenHolder;
    }

    @Override
    public final Object invoke() {
        // Modes 0 and 1 set the media type; mode 2 clears the genre and any other mode clears the
        // year, each with an empty label and null.
        switch (this.mode) {
            case 0: {
                this.owner.sourceValue = "Movies";
                this.owner.viewModel.setMediaType("movie");
                break;
            }
            case 1: {
                this.owner.sourceValue = "Series";
                this.owner.viewModel.setMediaType("series");
                break;
            }
            case 2: {
                this.owner.genreValue = "";
                this.owner.viewModel.setGenre(null);
                break;
            }
            default: {
                this.owner.yearValue = "";
                this.owner.viewModel.setYear(null);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
