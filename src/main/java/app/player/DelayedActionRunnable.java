/*
 * A Runnable whose methodID picks the recovery step run on the owning PlayerErrorRecovery. 0 tries
 * an automatic reconnect, and every other value, including negatives and values above 4, replays
 * the session's current stream URL.
 */
package app.player;

public final class DelayedActionRunnable implements Runnable {

    /**
     * Fixed at construction and read by the switch in run, so one instance always performs the
     * same step.
     */
    public final int methodID;
    public final PlayerErrorRecovery owner;

    public DelayedActionRunnable(PlayerErrorRecovery owner, int methodID) {
        this.methodID = methodID;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (methodID) {
            case 0:
                owner.attemptAutoReconnect();
                break;
            case 1: {
                // Replays session.streamUrl as it is when run, not as it was when posted. With no
                // URL set the step does nothing. Cases 2 to 4 and default repeat this.
                PlayerErrorRecovery same = owner;
                String streamUrl = same.session.streamUrl;
                if (streamUrl != null) {
                    same.playerActivity.playUrl(streamUrl);
                }
                break;
            }
            case 2: {
                PlayerErrorRecovery same2 = owner;
                String streamUrl2 = same2.session.streamUrl;
                if (streamUrl2 != null) {
                    same2.playerActivity.playUrl(streamUrl2);
                }
                break;
            }
            case 3: {
                PlayerErrorRecovery same3 = owner;
                String streamUrl3 = same3.session.streamUrl;
                if (streamUrl3 != null) {
                    same3.playerActivity.playUrl(streamUrl3);
                }
                break;
            }
            case 4: {
                PlayerErrorRecovery same4 = owner;
                String streamUrl4 = same4.session.streamUrl;
                if (streamUrl4 != null) {
                    same4.playerActivity.playUrl(streamUrl4);
                }
                break;
            }
            default: {
                PlayerErrorRecovery same5 = owner;
                String streamUrl5 = same5.session.streamUrl;
                if (streamUrl5 != null) {
                    same5.playerActivity.playUrl(streamUrl5);
                }
            }
        }
    }
}
