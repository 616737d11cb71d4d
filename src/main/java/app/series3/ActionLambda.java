/*
 * Zero-argument action whose behaviour depends on action: 0 works on a ShimmerStateController's
 * recycler view, and any other value cancels the job held by a JobHolder. Both return Unit.
 */
package app.series3;

import androidx.recyclerview.widget.RecyclerView;

import concurrent.Job;
import functions.Function0;
import lang.Unit;
import views.ViewRunnable;
import work.JobHolder;

public final class ActionLambda implements Function0 {
    public final int action;
    public final Object target;

    public ActionLambda(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                {
                    // Posts a ViewRunnable of kind 7 for the controller only while a selection is
                    // pending and b_2.D accepts the recycler view; otherwise nothing happens.
                    ShimmerStateController controller = (ShimmerStateController) target;
                    RecyclerView recyclerView = controller.binding.recyclerView;
                    if (android.support.v4.media.session.b_2.D(recyclerView) && controller.pendingSelection != null) {
                        q0.q_2.a(recyclerView, new ViewRunnable(7, controller, recyclerView));
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    final Job job = ((JobHolder) target).job;
                    // A holder with no job is left as is.
                    if (job != null) {
                        job.cancel(null);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
