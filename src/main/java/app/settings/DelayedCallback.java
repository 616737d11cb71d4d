/*
 * Runnable that refreshes a SettingsFragment when run; every switching value, including ones other
 * than 0 and 1, leads to the same refresh() call.
 */
package app.settings;

public final class DelayedCallback implements Runnable {

    public final int switching;
    public final SettingsFragment settingsFragment;

    public DelayedCallback(SettingsFragment settingsFragment, int i) {
        super();
        this.switching = i;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void run() {
        switch (this.switching) {
            case 0:
                this.settingsFragment.refresh();
                return;
            case 1:
                this.settingsFragment.refresh();
                return;
            default:
                this.settingsFragment.refresh();
                return;
        }
    }
}
