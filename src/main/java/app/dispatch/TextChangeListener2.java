/*
 * Routes text edits from one watcher class to one of five owners chosen by id: 0 a search
 * fragment, 1 a setup form, 2 a media search controller, 3 a content binding, and any other value
 * a live TV fragment. The owner must be the type its id selects, or the cast in afterTextChanged
 * throws ClassCastException. Every branch that reads the text turns a null Editable into the empty
 * string. beforeTextChanged and onTextChanged do nothing, so each edit is handled once, after it
 * is applied.
 */
package app.dispatch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.lifecycle.u0_2;

import app.live.LiveFragmentActions;
import app.live.PlayerHolder;
import app.live.SearchChannelsKey;
import app.guide2.LiveTvFragment;
import app.reflect.ContentBinding;
import app.search.MediaSearchController;
import app.setup.SetupFragment;
import app.tasks.TaskCoroutine;

import tl.e0_2;
import tl.s1_2;
import tl.z1_2;

public final class TextChangeListener2 implements TextWatcher
{

    /**
     * Negative values and values above 3 all fall to the live TV branch.
     */
    public final int id;
    public final Object owner;
    public TextChangeListener2(Object owner, int id) {
        this.id = id;
        this.owner = owner;
    }
    @Override
    public void afterTextChanged(Editable s) {
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        ((LiveTvFragment)owner).getViewModel().submit(new SearchChannelsKey(s == null || ((CharSequence)s).toString() == null ? "" : ((CharSequence)s).toString()));
                    } else {
                        ContentBinding binding = (ContentBinding)this.owner;
                        String text;
                        if (s == null) {
                            text = null;
                        } else {
                            text = s.toString();
                        }

                        if (text == null) {
                            text = "";
                        }

                        ((LiveFragmentActions)binding.actions).invoke(text);
                        // The previous job is cancelled before the new one is stored. After a
                        // burst of keystrokes, only the job started for the latest text is left
                        // uncancelled, although the actions callback still receives every text in
                        // between.
                        s1_2 job = (z1_2)binding.job;
                        if (job != null) {
                            job.cancel(null);
                        }

                        binding.job = e0_2.w(u0_2.d(((PlayerHolder)binding.holder).getViewModel()), null, null, new TaskCoroutine(binding, text, null, 17), 3);
                    }
                } else {
                    MediaSearchController controller = (MediaSearchController)owner;
                    String text;
                    if (s == null) {
                        text = null;
                    } else {
                        text = s.toString();
                    }

                    if (text == null) {
                        text = "";
                    }

                    // The lock view is shown (0, VISIBLE) while there is text and removed (8,
                    // GONE) when the text is empty.
                    View view = (View)controller.lock;
                    if (view != null) {
                        view.setVisibility(text.length() > 0 ? 0 : 8);
                    }

                    // Once the controller is closed, the visibility still follows the text, but
                    // the dispatcher no longer receives it.
                    if (!controller.closed) {
                        ((ActionDispatcher)controller.owner).invoke(text);
                    }
                }
            } else {
                SetupFragment fragment = (SetupFragment)owner;
                // The typed text is not read here; the form is validated and then its state is
                // refreshed.
                fragment.validate();
                fragment.updateState();
            }
        } else {
            SearchFragment fragment = (SearchFragment)owner;
            String text;
            if (s == null) {
                text = null;
            } else {
                text = s.toString();
            }

            if (text == null) {
                text = "";
            }

            // Edits that leave the text equal to the stored query start no new search.
            if (!text.equals(fragment.query)) {
                fragment.query = text;
                fragment.search();
            }
        }

    }

    /**
     * No-op.
     */
    @Override
    public void beforeTextChanged(CharSequence s, final int start, final int count, final int after)
    {
    }

    /**
     * No-op.
     */
    @Override
    public void onTextChanged(CharSequence s, final int start, final int before, final int count)
    {
    }

}
