/*
 * Wraps one LiveOsdController reference, set once at construction.
 */
package app.player;

public final class ControllerHolder {

    public final LiveOsdController controller;

    public ControllerHolder(LiveOsdController initial) {
        this.controller = initial;
    }
}
