/*
 * Click handler that shows who is signed in. A boolean resource picks the branch: with
 * ui_uses_dpad_focus set, the name, email and anchor go to the host fragment's account actions.
 * Otherwise a dialog shows the name and email on two lines, with an OK button that only closes it.
 */
package app.home;

import android.app.AlertDialog;
import android.view.View;

import com.debridxtream.tv.R;

/**
 * Shows the signed-in account: D-pad devices get the host's account actions,
 * touch devices a plain dialog.
 */
public final class AccountInfoClickListener implements View.OnClickListener {

    public final View anchor;
    public final HomeFragment host;
    public final String accountName;
    public final String accountEmail;
    public final HomeFragment fragment;

    public AccountInfoClickListener(View anchor, HomeFragment host, String accountName, String accountEmail, HomeFragment fragment) {
        this.anchor = anchor;
        this.host = host;
        this.accountName = accountName;
        this.accountEmail = accountEmail;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        View view2 = this.anchor;
        if (view2.getResources().getBoolean(R.bool.ui_uses_dpad_focus)) {
            this.host.showAccountActions(this.accountName, this.accountEmail, view2);
        } else {
            // The dialog's context comes from fragment, not host, and requireContext throws if
            // that fragment is not attached.
            new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.c_signed_in_as).setMessage(accountName + "\n" + accountEmail).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
