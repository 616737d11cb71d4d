/*
 * Keeps the scope, program, channel and parser while EpisodeAdapter.processProgram is suspended;
 * invokeSuspend re-enters it through the shared INSTANCE, since there is no owner field.
 */
package app.async;

import app.model.EpisodeItem;

import com.renvalor.debridxtreamiptv.data.model.EpgProgram;

import org.xmlpull.v1.XmlPullParser;

public final class EpgProgramContinuation extends ti.c_2 {

    public EpisodeItem scope;

    public EpgProgram program;

    public bj.c_2 channel;
    public XmlPullParser parser;
    public int label;
    public Object result;

    /**
     * Takes a ri.d_2 completion, not the ti.c_2 that the other continuations take.
     */
    public EpgProgramContinuation(ri.d_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object it) {
        this.result = it;
        this.label |= Integer.MIN_VALUE;
        return EpisodeAdapter.INSTANCE.processProgram(null, null, null, this);
    }
}
