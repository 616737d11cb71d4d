/*
 * Carries a suspended vodPage call on VodStore, keeping its items list and owner between
 * suspensions. On resumption invokeSuspend saves the value, sets the sign bit of state and calls
 * SharedFunctions.vodPage again with null arguments and itself.
 */
package app.db.iptv;

import java.util.ArrayList;

import app.shared.SharedFunctions;

public final class VodContinuation extends ti.c_2 {
    public ArrayList items;
    public VodStore owner;
    public int state;
    public Object result;
    public final VodStore this$0;

    public VodContinuation(VodStore vodStore, ti.c_2 continuation2) {
        super(continuation2);
        this.this$0 = vodStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return SharedFunctions.vodPage(this.this$0, null, null, this);
    }
}
