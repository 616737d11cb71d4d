/*
 * Builds, on demand, one of two UI helpers for a PlayerActivity2, using the activity and its
 * binding.
 */
package app.player;

import app.functions.Function0;

public final class ProviderLambda implements Function0 {
    public final int action;
    public final PlayerActivity2 owner;

    public ProviderLambda(PlayerActivity2 playerActivity2, int action) {
        this.action = action;
        this.owner = playerActivity2;
    }

    @Override
    public final Object invoke() {
        // Action 0 creates a PlayerPanel. Every other value creates a PlaybackOverlay. Each call
        // builds a new instance.
        switch (this.action) {
            case 0:
                return new PlayerPanel(this.owner, this.owner.binding);
            default:
                return new PlaybackOverlay(this.owner, this.owner.binding);
        }
    }
}
