/*
 * One step of a parental PIN flow, chosen by index: 1 and 2 open PIN prompts with different titles
 * and follow-up handlers, 3 clears the session deadline and finishes, 0 shows a mismatch toast and
 * finishes, and any other value only shows the toast. Every branch returns Unit.
 */
package app.settings;

import com.debridxtream.tv.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PinFlowAction implements Function0 {

    public final ParentalPinController flow;
    public final int index;

    public PinFlowAction(ParentalPinController parentalPinController, int i) {
        super();
        this.index = i;
        this.flow = parentalPinController;
    }

    @Override
    public final Object invoke() {
        ParentalPinController flow;
        flow = this.flow;
        switch (this.index) {
            case 1:
                ParentalPinController pinController = flow;
                // Both prompts get ForgotPinAction mode 0; they differ in title and in the
                // ParentalPinHandler mode, 3 here and 2 below.
                Timestamp.show(pinController.context, R.string.s_pin_current_title, new ForgotPinAction(0, pinController), new ParentalPinHandler(pinController, 3));
                break;
            case 2:
                ParentalPinController pinController2 = flow;
                Timestamp.show(pinController2.context, R.string.s_pin_enter_title, new ForgotPinAction(0, pinController2), new ParentalPinHandler(pinController2, 2));
                break;
            case 3:
                ParentalPinController pinController3 = flow;
                // The deadline is cleared before onDone runs, so onDone already sees the zero
                // value.
                pinController3.parental.session.deadline = 0L;
                pinController3.onDone.invoke();
                break;
            case 0:
                ParentalPinController pinController4 = flow;
                pinController4.showToast(R.string.s_pin_mismatch);
                pinController4.onDone.invoke();
                break;
            default:
                flow.showToast(R.string.s_pin_mismatch);
                break;
        }
        return Unit.INSTANCE;
    }
}
