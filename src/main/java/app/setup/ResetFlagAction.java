/*
 * Clears the fragment's loading flag and re-renders it, acting as a Kotlin Function0 that returns
 * Unit; both branches of the switch do the same.
 */
package app.setup;

public final class ResetFlagAction implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final LoginFragment owner;

    public ResetFlagAction(LoginFragment loginFragment, int i) {
        this.kind = i;
        this.owner = loginFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                LoginFragment fragment = this.owner;
                // The flag is cleared before renderState so the redraw sees the fragment as no
                // longer loading.
                fragment.loading = false;
                fragment.renderState();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                LoginFragment fragment = this.owner;
                fragment.loading = false;
                fragment.renderState();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
