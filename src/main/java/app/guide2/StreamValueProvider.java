/*
 * On each call, returns one value from a LiveTvFragment chosen by index: a newly built settings
 * object, the dock's current stream id, or the profile URL.
 */
package app.guide2;

import app.settings2.CredentialsPrefs;
import app.settings2.IptvSettings;
import kotlin.jvm.functions.Function0;

/** Supplies one of the fragment's values, chosen by index. */
public final class StreamValueProvider implements Function0 {
    public final int index;
    public final LiveTvFragment owner;

    public StreamValueProvider(LiveTvFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            // Cases 0 and the default build a fresh object on every call. requireContext throws
            // IllegalStateException if the fragment has no context.
            case 0: {
                return new CredentialsPrefs(owner.requireContext());
            }
            case 1: {
                PhoneDockController dock = owner.dock;
                // Yields null when the fragment has no dock.
                return dock != null ? dock.getCurrentStreamId() : null;
            }
            case 2: {
                String value = owner.profileStore.getValue().getUrl();
                // A null URL becomes an empty string, so this branch never returns null.
                return value == null ? "" : value;
            }
            default: {
                return new IptvSettings(owner.requireContext());
            }
        }
    }
}
