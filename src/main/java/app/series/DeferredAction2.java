/*
 * A Runnable whose kind, fixed at construction, picks one of seven actions: deliver a result to
 * its registered callback or park it, deliver a send-intent failure as a result, set a position
 * and restore focus in a VOD browse list, send through a dispatcher's handler, focus a home row
 * with fallbacks, hand a layout manager a position and offset, or notify subscription entries. One
 * instance always runs the same action. The three-argument constructor fixes kind 5. Every other
 * kind uses the four-argument one.
 */
package app.series;

import android.content.Intent;
import android.content.IntentSender;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import binding.SummaryHolder;
import app.readonly.ListUtils;
import app.dispatch.ActionDispatcher;
import events.Dispatcher;
import app.home.focus.HomeFocusController;
import listeners.Consumer;
import listeners.SubscriptionEntry;
import payloads.PlaylistSource;
import recycler.ItemHolder;
import registry.ResultRegistry;
import results.ResultCallback;
import results.ResultEntry;
import sequences.MappedSequence;
import sequences.SequenceUtils;
import util.ClampUtil;
import app.movie.detail.FocusRestoreRunnable;
import vod.PositionCallback;
import app.movie.detail.VodBrowseFragment;

/**
 * DeferredAction's kinds 1 and up, split out (out of the build: activity-result registry and listener-set
 * copies, the movies and home screens' focus). Posted work item whose kind picks the action; payload and view are cast per kind, so they must
 * match the kind they were built with.
 */
public final class DeferredAction2 implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object view;
    public final int position;

    public DeferredAction2(HomeFocusController homeFocusController, RecyclerView recyclerView, int position) {
        this.kind = 5;
        this.payload = homeFocusController;
        this.view = recyclerView;
        this.position = position;
    }

    /**
     * The argument order differs from the field order: obj becomes the payload, i the position, i2
     * the kind and obj2 the view. For example, new DeferredAction2(dispatcher, 7, 4, msg) runs
     * case 4 with position 7 and view msg.
     */
    public DeferredAction2(Object obj, int i, int i2, Object obj2) {
        this.kind = i2;
        this.payload = obj;
        this.position = i;
        this.view = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ResultRegistry resultRegistry = (ResultRegistry) this.payload;
                Serializable serializable = (Serializable) ((PlaylistSource) this.view).value;
                int i = this.position;
                // The position is a request code here. A code with no key means nothing is
                // registered for it, so the result is dropped.
                String str = (String) resultRegistry.keysByRequestCode.get(i);
                if (str == null) {
                    return;
                }
                ResultEntry resultEntry = (ResultEntry) resultRegistry.callbacks.get(str);
                // A missing entry and an entry without a callback are handled alike.
                if ((resultEntry != null ? resultEntry.callback : null) == null) {
                    // No active callback: keep the result until one is registered.
                    resultRegistry.pendingResults.remove(str);
                    resultRegistry.parsedResults.put(str, serializable);
                } else {
                    ResultCallback callback = resultEntry.callback;
                    // The callback runs only while the key is still in launchedKeys. Because
                    // remove takes it out, a second result for the same key is not delivered.
                    if (resultRegistry.launchedKeys.remove(str)) {
                        callback.onResult(serializable);
                    }
                }
                return;
            case 2:
                ResultRegistry resultRegistry2 = (ResultRegistry) this.payload;
                // The view must be an IntentSender.SendIntentException. It is wrapped in an intent
                // under the send-intent exception extra and delivered with result code 0.
                resultRegistry2.deliverResult(this.position, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.view));
                return;
            case 3:
                FocusController focusController2 = (FocusController) this.payload;
                PositionCallback positionCallback2 = (PositionCallback) this.view;
                int i3 = this.position;
                VodBrowseFragment vodBrowseFragment = (VodBrowseFragment) focusController2.host;
                RecyclerView recyclerView2 = (RecyclerView) ((SummaryHolder) focusController2.binding).list;
                // When the fragment is detached the run does nothing, so work posted earlier does
                // not touch the list.
                if (vodBrowseFragment.isAttached()) {
                    recyclerView2.m0(i3);
                    // A null callback skips only the report. The focus restore is still posted.
                    if (positionCallback2 != null) {
                        positionCallback2.onPositionSelected(i3);
                    }
                    recyclerView2.post(new FocusRestoreRunnable(focusController2, i3, 3));
                    return;
                }
                return;
            case 4:
                ((Dispatcher) this.payload).handler.send(this.position, this.view);
                return;
            case 5:
                HomeFocusController homeFocusController = (HomeFocusController) this.payload;
                RecyclerView recyclerView3 = (RecyclerView) this.view;
                int i4 = this.position;
                ItemHolder itemHolder = recyclerView3.J(i4);
                Object found = null;
                if (!homeFocusController.requestFocusIfVisible(itemHolder != null ? itemHolder.view : null)) {
                    // Fall back to the first focusable child on screen.
                    MappedSequence mappedSequence = SequenceUtils.mapped(ListUtils.toSequence(ClampUtil.range(0, recyclerView3.getChildCount())), new ActionDispatcher(recyclerView3, 27));
                    // The children are taken by index from ClampUtil.range(0, childCount) and
                    // mapped through ActionDispatcher kind 27. The first non-null focusable one is
                    // used, and if there is none, found stays null.
                    Iterator it = mappedSequence.source.iterator();
                    while (it.hasNext()) {
                        Object next = mappedSequence.transform.invoke(it.next());
                        View child = (View) next;
                        if (child != null && child.isFocusable()) {
                            found = next;
                            break;
                        }
                    }
                    // This is the last resort, reached when neither the row at the position nor
                    // any focusable child took focus.
                    if (!homeFocusController.requestFocusIfVisible((View) found)) {
                        homeFocusController.focusSidebar();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                LinearLayoutManager layoutManager = (LinearLayoutManager) this.payload;
                // The offset is a third of the list height, so a 900 px tall list gives 300.
                layoutManager.p1(this.position, ((RecyclerView) this.view).getHeight() / 3);
                return;
            default:
                // Kind 0 and any kind outside 1 to 6 land here. The copy-on-write iterator walks a
                // snapshot, so entries added while consumers run are not visited on this pass.
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) this.payload;
                Consumer consumer = (Consumer) this.view;
                Iterator it2 = copyOnWriteArraySet.iterator();
                while (it2.hasNext()) {
                    SubscriptionEntry subscriptionEntry = (SubscriptionEntry) it2.next();
                    // Released entries are skipped entirely.
                    if (!subscriptionEntry.released) {
                        int i5 = this.position;
                        // A position of -1 adds no flag. Any other value, such as 3, is added to
                        // each unreleased entry's flags before the entry is marked and passed to
                        // the consumer.
                        if (i5 != -1) {
                            subscriptionEntry.flags.add(i5);
                        }
                        subscriptionEntry.needsNotify = true;
                        consumer.invoke(subscriptionEntry.listener);
                    }
                }
                return;
        }
    }
}
