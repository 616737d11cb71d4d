/*
 * A no-argument function on an XtreamRepository whose work depends on kind. Kind 0 returns the
 * sync_prefs preferences scoped to the install id. Any other kind takes a MemoryMonitor from
 * getInstance, stores it in AppHolder and adds EpgMemoryGuard as a listener. It then calls
 * resetSession on the repository and launches monitoring on the repository's memoryMonitor.
 */
package repository;

import android.content.Context;
import android.util.Log;

import app.async.AppHolder;
import app.async.EpgMemoryGuard;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;
import memory.MemoryMonitor;
import app.tasks.TaskCoroutine;
import app.utils.AppHelpers;

public final class RepositoryInitializer implements Function0 {
    public final int kind;

    public final XtreamRepository owner;

    public RepositoryInitializer(XtreamRepository xtreamRepo, int i) {
        this.kind = i;
        this.owner = xtreamRepo;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = this.owner.context;
                return AppHelpers.getServerScopedPreferences(context, "sync_prefs", AppHelpers.getInstallId(context));
            default:
                AppHolder appHolder = AppHolder.INSTANCE;
                Context context2 = this.owner.context;
                MemoryMonitor create = MemoryMonitor.Companion.getInstance(context2);
                AppHolder.monitor = create;
                EpgMemoryGuard listener = EpgMemoryGuard.INSTANCE;
                create.listeners.add(listener);
                this.owner.resetSession();
                // The job check and launch use owner.memoryMonitor, which is reached through a
                // different expression than the instance fetched from getInstance above.
                MemoryMonitor memoryMonitor = this.owner.memoryMonitor;
                Job monitorJob = memoryMonitor.monitorJob;
                // start monitoring unless a job is already running
                if (monitorJob == null || !monitorJob.isActive()) {
                    // The job is launched in the monitor's own scope with an empty context and
                    // default start. It is stored on the monitor, so a later call finds it active
                    // and does not launch a second one.
                    memoryMonitor.monitorJob = kotlinx.coroutines.BuildersKt.launch(memoryMonitor.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new TaskCoroutine(memoryMonitor, null, 1));
                    Log.i("MemoryManager", "Memory monitoring started");
                }
                Log.d("XtreamRepository", "Repository initialized with memory management support");
                return Unit.INSTANCE;
        }
    }
}
