/*
 * Dialog click handler whose work depends on mode and on the runtime type of target. Mode 0
 * dismisses and passes the clicked index to a callback, 1 dismisses and opens a second dialog for
 * entering an add-on manifest URL, 2 forwards the index to a track adapter's selection callback
 * without dismissing, and any other mode finishes the host activity.
 */
package app.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;

import com.debridxtream.tv.R;

import host.HostActivity;

import kotlin.jvm.functions.Function1;

import app.player.TrackSelectionAdapter;

import app.common.ScreenRef;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Function1 brand = (Function1) this.target;
                dialogInterface.dismiss();
                brand.invoke(i);
                return;
            case 1:
                ScreenRef screenRef = (ScreenRef) this.target;
                dialogInterface.dismiss();
                // screenRef.fragment must hold a SettingsFragment, or this cast throws
                // ClassCastException.
                Fragment fragment = (SettingsFragment) screenRef.fragment;
                EditText editText = new EditText(fragment.requireContext());
                editText.setHint("https://addon.example/config/manifest.json");
                editText.setTextColor(Color.WHITE);
                editText.setHintTextColor(Color.GRAY);
                // setPadding takes raw pixels, so this inset does not scale with screen density.
                editText.setPadding(40, 30, 40, 30);
                // A single line plus horizontal scrolling keeps a long URL on one line instead of
                // wrapping.
                editText.setSingleLine();
                editText.setHorizontallyScrolling(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(R.string.c_add_stremio_addon);
                builder.setMessage(R.string.c_paste_the_full_stremio_manifest);
                ScrollView scrollView = new ScrollView(fragment.requireContext());
                scrollView.addView(editText);
                // The typed URL reaches DialogClickHandler mode 0 together with screenRef; Cancel
                // uses DismissClickListener, every mode of which only dismisses.
                builder.setView(scrollView).setPositiveButton(R.string.c_add, new DialogClickHandler(0, editText, screenRef)).setNegativeButton(android.R.string.cancel, new DismissClickListener(1)).show();
                return;
            case 2:
                Function1 function1 = ((TrackSelectionAdapter) this.target).getOnTrackSelected();
                function1.invoke(i);
                return;
            default:
                ((HostActivity) this.target).activity.finish();
                return;
        }
    }
}
