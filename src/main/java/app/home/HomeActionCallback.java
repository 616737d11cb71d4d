/*
 * No-argument callback that moves the fragment's focus. Modes 0 and 1 move left and return Unit;
 * any other mode moves right and returns Boolean.TRUE whatever moveRight did.
 */
package app.home;

public final class HomeActionCallback implements kotlin.jvm.functions.Function0<Object> {

    public final int mode;
    public final HomeFragment fragment;

    public HomeActionCallback(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        HomeFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                fragment.getFocusNavigator().moveLeft();
                return kotlin.Unit.INSTANCE;
            case 1:
                fragment.getFocusNavigator().moveLeft();
                return kotlin.Unit.INSTANCE;
            default:
                fragment.getFocusNavigator().moveRight();
                return Boolean.TRUE;
        }
    }
}
