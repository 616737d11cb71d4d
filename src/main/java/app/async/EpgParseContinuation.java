/*
 * Carries state for resuming EpisodeAdapter.parse; invokeSuspend records the resumed value and
 * calls parse again, passing nulls and zero for its other arguments.
 */
package app.async;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class EpgParseContinuation extends ti.c_2 {
    public int label;
    public Object result;

    public final EpisodeAdapter owner;

    public EpgParseContinuation(EpisodeAdapter owner, ti.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException, XmlPullParserException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.parse(null, 0, null, null, null, this);
    }
}
